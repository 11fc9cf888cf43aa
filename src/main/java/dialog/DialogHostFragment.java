/*
 * Hosts a Dialog made by a DialogProvider inside a DialogFragment. setBuilder supplies the
 * provider, and onCreateDialog creates the dialog once, then returns the cached instance on later
 * calls. show replaces any fragment already registered under the same tag.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import builder.DialogProvider;

public class DialogHostFragment extends DialogFragment {
    private Dialog dialog = null;
    private DialogProvider builder;

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public DialogProvider getBuilder() {
        return builder;
    }

    public void setBuilder(DialogProvider builder) {
        this.builder = builder;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With neither a cached dialog nor a provider, the fragment stops acting as a dialog and
        // returns a throwaway Dialog so that the non-null contract still holds.
        if (dialog == null && builder == null) {
            setShowsDialog(false);
            return new Dialog(getContext());
        }
        if (dialog == null) {
            this.dialog = builder.create();
        }
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // An earlier fragment under this tag is removed first, so two hosts with one tag do not
        // coexist.
        Fragment lastInstance = manager.findFragmentByTag(tag);
        if (lastInstance != null) {
            Log.d("DialogFragment", "show: remove last");
            manager.beginTransaction().remove(lastInstance).commit();
        }
        super.show(manager, tag);
    }
}
