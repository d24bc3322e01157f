package ps.intro.fasteriptv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.net.NetworkInterface;
import java.util.Collections;

public class AppHelper
{
    /** The one preferences file that holds the activation, the server address and the packages lock. */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("fasteriptv", Context.MODE_PRIVATE);
    }

    /**
     * The hardware address of the first network interface that has one, as AA:BB:CC:DD:EE:FF, or
     * Android's placeholder 02:00:00:00:00:00 when none is readable.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if ((address == null) || (address.length != 6) || (address[0] | address[1] | address[2]) == 0) continue;
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener confirmListener,
                                  DialogInterface.OnClickListener cancelListener)
    {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }
}
