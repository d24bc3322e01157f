/*
 * Drives MasterActivity end to end under Robolectric against the local server that AppTest starts.
 * Each test begins activated through activate, with the menu's package grid already loaded to
 * three entries. The tests cover the activation details shown, the cached and locked package list,
 * navigation from packages and section buttons into LiveActivity and on to playback, the YouTube
 * install prompt, settings and exit, refresh and reset behind confirmation dialogs, and the
 * password-protected packages lock. Fetches run on background threads, so every check on loaded
 * data goes through waitFor, which idles the main looper until the callback has been posted.
 */
package ps.intro.fasteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import ps.intro.fasteriptv.ui.activity.VlcVideoActivity;

public class MasterActivityTest extends AppTest
{
    private MasterActivity menu;

    /**
     * activate stores the server, code and expiry; waiting for three entries confirms that the
     * first load reached the server and filled the category cache.
     */
    @Before
    public void openMenu() throws Exception {
        activate();
        this.menu = Robolectric.buildActivity(MasterActivity.class).setup().get();
        waitFor(() -> grid(this.menu).getAdapter().getItemCount() == 3);
    }

    private String text(int id) {
        return ((TextView) this.menu.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper lets dialogs and posted work triggered by the click run before the
     * test looks at them.
     */
    private void click(int id) {
        this.menu.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recently shown dialog, whichever screen or fragment opened it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheActivationDetails() {
        // The MAC line must be six hex pairs, which holds both for a real interface and for the
        // fallback in getMacAddress.
        assertTrue(text(R.id.txt_mac), text(R.id.txt_mac).matches("MAC: ([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals("Code: CODE-1234", text(R.id.txt_code));
        assertEquals("Expires on: 2030-01-31", text(R.id.txt_expire_date));
    }

    @Test
    public void listsTheStoredPackagesWithoutTheServerAndWithoutTheLockedOnes() throws Exception {
        // The server URL is changed to an address where no server is expected while the categories
        // stay stored, so a list of 2 shows the menu reads the cache and leaves out locked id "2".
        AppHelper.getPreferences(this.menu).edit().putString("SP_VAR_SERVER_URL", "http://localhost:9")
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("2")).apply();
        MasterActivity again = Robolectric.buildActivity(MasterActivity.class).setup().get();
        waitFor(() -> grid(again).getAdapter().getItemCount() == 2);
    }

    @Test
    public void aPackageOpensItsChannels() throws Exception {
        // Position 0 is the first package, so the intent must carry mode 1 and that package's id,
        // 1.
        click(grid(this.menu), 0);
        LiveActivity live = next(this.menu, LiveActivity.class);
        assertEquals(1, live.getIntent().getIntExtra("ACTIVITY_MODE", 0));
        assertEquals(1, live.getIntent().getIntExtra("CATEGORY_ID", 0));
        // The server lists two channels for package 1, and the first plays directly because mode 1
        // does not open details.
        waitFor(() -> grid(live).getAdapter().getItemCount() == 2);
        click(grid(live), 0);
        // The expected URL starts with serverUrl because the server gives stream URLs under its
        // own address.
        assertEquals(serverUrl + "/live/101.ts", next(live, VlcVideoActivity.class).getIntent().getStringExtra("MOVIE_URL"));
    }

    @Test
    public void theSectionButtonsOpenTheirSections() throws Exception {
        // Each row holds a button id, the expected ACTIVITY_MODE and the expected item count, so
        // the movies row expects mode 2 with two items.
        int[][] buttons = {{R.id.menu_item_iptv, 1, 3}, {R.id.menu_item_movies, 2, 2},
                {R.id.menu_item_series, 3, 1}, {R.id.menu_item_music, 4, 1}, {R.id.menu_item_netflix, 6, 1}};
        for (int[] button : buttons) {
            click(button[0]);
            LiveActivity live = next(this.menu, LiveActivity.class);
            assertEquals(button[1], live.getIntent().getIntExtra("ACTIVITY_MODE", 0));
            // The lambda can read button because an enhanced-for variable is effectively final
            // within each pass.
            waitFor(() -> grid(live).getAdapter().getItemCount() == button[2]);
        }
    }

    @Test
    public void youTubeWithoutItsAppOffersTheInstall() {
        // The test environment has no YouTube app, so the menu shows the install prompt, and
        // confirming must start a market URI for the YouTube package.
        click(R.id.menu_item_youtube);
        assertEquals(this.menu.getString(R.string.youtube_not_installed),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        assertEquals("market://details?id=com.google.android.youtube",
                shadowOf(this.menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsAndExit() {
        click(R.id.menu_item_settings);
        next(this.menu, SettingsActivity.class);
        click(R.id.item_exit);
        assertTrue(this.menu.isFinishing());
    }

    @Test
    public void refreshReplacesTheStoredPackagesWithTheServers() throws Exception {
        // One blank category, with id 0 and a null name, would sort first by id if it survived the
        // refresh.
        new DatabaseHelper(this.menu).saveCategories(Collections.singletonList(new CategoryModel()));
        click(R.id.nav_bar_item_refresh);
        // Refresh asks for confirmation, and confirm presses OK.
        confirm();
        waitFor(() -> this.menu.getString(R.string.txt_packages_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> grid(this.menu).getAdapter().getItemCount() == 3);
        // Seeing "News" first proves that the server list replaced the blank row.
        assertEquals("News", new DatabaseHelper(this.menu).getCategories().get(0).name);
    }

    @Test
    public void resetClearsEverythingAndOpensTheLogin() {
        click(R.id.nav_bar_item_reset);
        confirm();
        // Reset must clear every preference, including the activation code, as well as the
        // category table.
        assertTrue(AppHelper.getPreferences(this.menu).getAll().isEmpty());
        assertTrue(new DatabaseHelper(this.menu).getCategories().isEmpty());
        next(this.menu, LoginActivity.class);
        assertTrue(this.menu.isFinishing());
    }

    private void lockWithPassword(String password) {
        // With no password stored yet, the lock button asks for a new one.
        click(R.id.nav_bar_item_packages_lock);
        ((EditText) dialog().findViewById(R.id.txt_password)).setText(password);
        confirm();
    }

    @Test
    public void thePackagesLockSetsItsPasswordThenChecksItAndLocksTheChosenPackages() throws Exception {
        lockWithPassword("abcd");
        // "abcd" is one character short, so the menu reports it as invalid and stores nothing.
        assertEquals("Invalid password, add more than 4 characters", ShadowToast.getTextOfLatestToast());
        lockWithPassword("secret");
        // Ticks the first package in the checklist; OK then stores its id, and the grid drops from
        // 3 to 2.
        dialog().getListView().performItemClick(null, 0, 0);
        confirm();
        waitFor(() -> grid(this.menu).getAdapter().getItemCount() == 2);

        // The comparison is case-sensitive, so "secreT" is refused.
        lockWithPassword("secreT");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        lockWithPassword("secret");
        // The checklist opens with the earlier choice ticked, read back from the stored set.
        assertTrue(dialog().getListView().isItemChecked(0));
    }

    @Test
    public void aMenuItemShowsItsSecondChildOnlyWhileFocused() {
        // Focus shows the second child of a menu item, and moving focus to series must hide it on
        // movies again.
        LinearLayout movies = this.menu.findViewById(R.id.menu_item_movies);
        movies.requestFocus();
        assertEquals(View.VISIBLE, movies.getChildAt(1).getVisibility());
        this.menu.findViewById(R.id.menu_item_series).requestFocus();
        assertEquals(View.GONE, movies.getChildAt(1).getVisibility());
    }
}
