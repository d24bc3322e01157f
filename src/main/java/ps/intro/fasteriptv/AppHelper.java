/*
 * Reads and writes the app's settings in one private preferences file named fasteriptv, builds the
 * device identifier that every server request carries, and shows a two-button confirmation dialog.
 * All members are static helpers called directly by other classes, and none keeps state of its
 * own.
 */
package ps.intro.fasteriptv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.net.NetworkInterface;
import java.util.Collections;

public class AppHelper
{
    /**
     * The server URL, activation code, expiry date, locked packages and lock password used across
     * the app all share this one file, so clearing it resets them together.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("fasteriptv", Context.MODE_PRIVATE);
    }

    /** The first network interface's hardware address, else Android's placeholder for a hidden one. */
    public static String getMacAddress(Context context) {
        try {
            // Interfaces come in whatever order the platform lists them, and the first one that
            // passes the check below is used.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (networkInterface.isLoopback() || (address == null) || (address.length != 6)) continue;
                String mac = "";
                // Each byte becomes a colon and two hex digits, so byte 0x0A gives ":0A"; six
                // bytes make 18 characters, and substring(1) drops the leading colon to leave 17.
                for (byte b : address) mac += String.format(":%02X", b);
                return mac.substring(1);
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface qualifies or the listing throws, so callers always get a
        // string in the same colon-separated form.
        return "02:00:00:00:00:00";
    }

    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener confirmListener,
                                  DialogInterface.OnClickListener cancelListener)
    {
        // A null listener still lets that button dismiss the dialog, because AlertDialog buttons
        // dismiss on their own.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }
}
