/*
 * Shows the password field from dialog_password, with a title chosen by the MODE argument, and
 * reports a single boolean on OK. In mode 3 a long enough password is stored and reported as true,
 * while a shorter one is reported as false and nothing is stored. Any other mode compares the
 * entry with the stored password. Cancel dismisses without calling the listener, and the fragment
 * needs an arguments bundle plus a listener set before OK.
 */
package ps.intro.fasteriptv.ui.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ps.intro.fasteriptv.AppHelper;
import ps.intro.fasteriptv.R;

/**
 * Asks for the packages lock password. MODE 3 sets a new one, which must be longer than 4
 * characters; MODE 0 checks the stored one. Either way the listener gets whether it passed.
 */
public class PasswordDialogFragment extends DialogFragment
{
    public interface PasswordResultListener
    {
        void onResult(boolean result);
    }

    private PasswordResultListener listener;

    public void setListener(PasswordResultListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no bundle was set, and a bundle without MODE gives 0, which
        // is a checking mode.
        int mode = this.requireArguments().getInt("MODE");
        return new AlertDialog.Builder(this.requireContext())
                .setTitle(mode == 3 ? R.string.txt_new_password : R.string.txt_enter_password)
                .setView(R.layout.dialog_password)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The field comes from the layout given to setView, so it is found through the
                    // dialog once the dialog is shown.
                    String password = ((EditText) ((Dialog) dialog).findViewById(R.id.txt_password))
                            .getText().toString();
                    SharedPreferences preferences = AppHelper.getPreferences(this.requireContext());
                    if (mode != 3) {
                        // Any mode other than 3 checks; with nothing stored the stored value reads
                        // as "", so only an empty entry matches.
                        this.listener.onResult(password.equals(
                                preferences.getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "")));
                    } else if (password.length() > 4) {
                        // "abcd" has 4 characters and is reported false, while "secret" has 6 and
                        // is stored, replacing any earlier password.
                        preferences.edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", password).apply();
                        this.listener.onResult(true);
                    } else {
                        this.listener.onResult(false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
