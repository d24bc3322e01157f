/*
 * Entry screen that goes straight to MasterActivity when an activation code is already stored, and
 * otherwise asks for a code and sends it to ContentManager.activate. On success the code and the
 * returned expiry date are saved together; later requests and the check on the next start rely on
 * that saved code. The screen then finishes, so Back does not return to it.
 */
package ps.intro.fasteriptv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ps.intro.fasteriptv.AppHelper;
import ps.intro.fasteriptv.R;
import ps.intro.fasteriptv.data.ContentManager;

/** The launcher: the menu with a stored activation code, else the code is activated with the server. */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{
    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty stored code counts, and it is not checked with the server again here.
        if (AppHelper.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", "").length() > 0) {
            this.openMenu();
            // Returning before setContentView leaves codeText null, but onClick cannot run because
            // no button was attached.
            return;
        }
        this.setContentView(R.layout.activity_login);
        this.codeText = this.findViewById(R.id.txt_activation_code);
        this.findViewById(R.id.btn_activate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimming makes a code made only of spaces count as empty.
        String code = this.codeText.getText().toString().trim();
        if (code.length() == 0) {
            Toast.makeText(this, R.string.txt_empty_code, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentManager.getInstance().activate(code, new ContentManager.Callback<String>()
        {
            @Override
            public void onSuccess(String expireDate) {
                // Saved only after the server accepts the code, so a refused code leaves nothing
                // stored and the next start shows this screen again.
                AppHelper.getPreferences(LoginActivity.this).edit()
                        .putString("SP_VAR_ACTIVATION_CODE", code)
                        .putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", expireDate)
                        .apply();
                LoginActivity.this.openMenu();
            }

            @Override
            public void onError(Exception exception) {
                Toast.makeText(LoginActivity.this, "" + exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openMenu() {
        this.startActivity(new Intent(this, MasterActivity.class));
        this.finish();
    }
}
