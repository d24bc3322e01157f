/*
 * Builds the package-locking checklist from the categories cached in the database and the
 * locked-id string set in preferences, and keeps the ticks in a local array that the checkbox
 * callback updates. Only OK writes: it replaces the stored set with the ids ticked at that moment,
 * so unticking a package unlocks it, while cancel leaves the set as it was. setListener must be
 * called before OK is pressed.
 */
package ps.intro.fasteriptv.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ps.intro.fasteriptv.AppHelper;
import ps.intro.fasteriptv.R;
import ps.intro.fasteriptv.data.DatabaseHelper;
import ps.intro.fasteriptv.data.model.CategoryModel;

/**
 * Lists the stored packages with the locked ones checked. Confirming stores the checked ids as
 * the locked-packages set and then tells the listener.
 */
public class ConfirmDialogFragment extends DialogFragment
{
    public interface ConfirmListener
    {
        void onConfirm();
    }

    /**
     * Set by the host through setListener and called only from the OK handler.
     */
    private ConfirmListener listener;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read on the main thread; with no stored categories the list is empty and OK stores an
        // empty set.
        List<CategoryModel> packages = new DatabaseHelper(this.requireContext()).getCategories();
        Set<String> locked = AppHelper.getPreferences(this.requireContext())
                .getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>());
        String[] names = new String[packages.size()];
        boolean[] checked = new boolean[packages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = packages.get(i).name;
            // Ids are kept as strings because preferences hold only string sets, so id 2 is stored
            // as "2".
            checked[i] = locked.contains(packages.get(i).id + "");
        }
        return new AlertDialog.Builder(this.requireContext())
                .setTitle(R.string.txt_lock_packages)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A new set is built rather than the one from getStringSet being edited,
                    // because Android does not allow callers to modify that returned set.
                    Set<String> ids = new HashSet<>();
                    for (int i = 0; i < names.length; i++) {
                        if (checked[i]) ids.add(packages.get(i).id + "");
                    }
                    AppHelper.getPreferences(this.requireContext()).edit()
                            .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", ids).apply();
                    // Called after apply, which updates the in-memory preferences at once, so the
                    // listener already reads the new set.
                    this.listener.onConfirm();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
