package ps.intro.fasteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ps.intro.fasteriptv.data.DatabaseHelper;
import ps.intro.fasteriptv.data.model.CategoryModel;
import ps.intro.fasteriptv.ui.activity.LiveActivity;
import ps.intro.fasteriptv.ui.activity.LoginActivity;
import ps.intro.fasteriptv.ui.activity.MasterActivity;
import ps.intro.fasteriptv.ui.activity.SettingsActivity;

public class MasterActivityTest extends AppTest
{
    private MasterActivity menu;

    @Before
    public void openMenu() throws Exception {
        activate();
        this.menu = Robolectric.buildActivity(MasterActivity.class).setup().get();
        waitFor(() -> grid(this.menu).getAdapter().getItemCount() > 0);
    }

    static RecyclerView grid(android.app.Activity activity) {
        return activity.findViewById(R.id.rv_items);
    }

    private String text(int id) {
        return ((TextView) this.menu.findViewById(id)).getText().toString();
    }

    private void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheActivationDetails() {
        assertTrue(text(R.id.txt_mac), text(R.id.txt_mac).matches("MAC: ([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals("Code: CODE-1234", text(R.id.txt_code));
        assertEquals("Expires on: 2030-01-31", text(R.id.txt_expire_date));
    }

    @Test
    public void listsThePackagesFromTheServerThenFromTheStoredCopyWithoutTheLockedOnes() throws Exception {
        assertEquals(3, grid(this.menu).getAdapter().getItemCount());
        AppHelper.getPreferences(this.menu).edit()
                .putString("SP_VAR_SERVER_URL", "http://localhost:9")
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("2")).apply();
        MasterActivity again = Robolectric.buildActivity(MasterActivity.class).setup().get();
        waitFor(() -> grid(again).getAdapter().getItemCount() == 2);
    }
}
