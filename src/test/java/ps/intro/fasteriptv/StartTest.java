/*
 * Robolectric tests of the startup screens, which share state through the preferences returned by
 * AppHelper.getPreferences under the keys SP_VAR_SERVER_URL and SP_VAR_ACTIVATION_CODE. Login
 * checks the code locally, then asks the server, and a stored code forwards straight to the menu.
 * Settings saves the server address that later requests use.
 */
package ps.intro.fasteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ps.intro.fasteriptv.ui.activity.LoginActivity;
import ps.intro.fasteriptv.ui.activity.MasterActivity;
import ps.intro.fasteriptv.ui.activity.SettingsActivity;

public class StartTest extends AppTest
{
    @Test
    public void theLoginRefusesAnEmptyCodeAndShowsTheServersRefusal() throws Exception {
        // The server address is written before the activity is built so that the login request
        // goes to the test server.
        AppHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("SP_VAR_SERVER_URL", serverUrl).apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_activate).performClick();
        // An empty code is rejected locally with a resource string, and no request is sent.
        assertEquals(login.getString(R.string.txt_empty_code), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.txt_activation_code)).setText("CODE-1234");
        login.findViewById(R.id.btn_activate).performClick();
        // The test waits until the toast differs from the empty-code message, which means the
        // server's reply has arrived.
        waitFor(() -> !login.getString(R.string.txt_empty_code).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Activation refused: this stand-in grants no codes", ShadowToast.getTextOfLatestToast());
        // A refused code is never stored, and the login screen stays open.
        assertFalse(AppHelper.getPreferences(login).contains("SP_VAR_ACTIVATION_CODE"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void theLoginWithAStoredCodeOpensTheMenu() {
        activate();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a code present, the login screen forwards to the menu and finishes itself.
        next(login, MasterActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void theSettingsStoreTheServerAddressThatRequestsUse() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText address = settings.findViewById(R.id.txt_server_url);
        // The default address is shown when none has been stored yet.
        assertEquals("http://localhost:8080", address.getText().toString());
        address.setText("");
        settings.findViewById(R.id.btn_save).performClick();
        // An empty address is refused and is not saved.
        assertEquals(settings.getString(R.string.txt_empty_server_url), ShadowToast.getTextOfLatestToast());
        address.setText(serverUrl);
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());

        // The code is stored directly so that the menu loads without going through login.
        AppHelper.getPreferences(settings).edit().putString("SP_VAR_ACTIVATION_CODE", "CODE-1234").apply();
        MasterActivity menu = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // Three menu items loaded from the newly saved address show that requests now use it.
        waitFor(() -> grid(menu).getAdapter().getItemCount() == 3);
    }
}
