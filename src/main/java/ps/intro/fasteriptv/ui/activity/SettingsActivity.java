/*
 * Lets the user edit the server base URL stored under SP_VAR_SERVER_URL, filled in with the stored
 * value or the default resource string. Saving stores the trimmed text and closes the screen.
 * ContentManager.get reads this preference on every request, so the new address applies from the
 * next fetch.
 */
package ps.intro.fasteriptv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ps.intro.fasteriptv.AppHelper;
import ps.intro.fasteriptv.R;

/** The content server's address, which every request of ContentManager goes to. */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener
{
    private EditText serverUrlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        this.serverUrlText = this.findViewById(R.id.txt_server_url);
        this.serverUrlText.setText(AppHelper.getPreferences(this)
                .getString("SP_VAR_SERVER_URL", this.getString(R.string.default_server_url)));
        this.findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String serverUrl = this.serverUrlText.getText().toString().trim();
        // Input made only of whitespace is refused with a toast, and nothing is stored.
        if (serverUrl.length() == 0) {
            Toast.makeText(this, R.string.txt_empty_server_url, Toast.LENGTH_SHORT).show();
            return;
        }
        // The format is not checked; a malformed value shows up later as an exception from new URL
        // in get, which reaches that request's onError.
        AppHelper.getPreferences(this).edit().putString("SP_VAR_SERVER_URL", serverUrl).apply();
        this.finish();
    }
}
