/*
 * Keeps shown dialogs in a HashSet. showDialog adds a dialog and then shows it; dismiss closes a
 * showing dialog and removes it; dismissAll closes every showing one and then empties the set.
 */
package app.dialog.base;

import android.app.Dialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers dialogs shown through showDialog so dismissAll can close them. Showing the same dialog
 * twice tracks it once.
 */
public class DialogManagerImpl implements DialogManager {

	private Set<Dialog> dialogs = new HashSet<>();
	
	private void dismissAllDialogs() {
	    for (Dialog dialog : dialogs) {
	        // Dialogs already closed some other way are skipped but stay in the set until it is
	        // cleared.
	        if (dialog != null && dialog.isShowing()) {
	            dialog.dismiss();
	        }
	    }
	}
	
	private boolean addDialog(Dialog dialog) {
		return dialogs.add(dialog);
	}

	private void clearDialogs() {
	    dialogs.clear();
	}

	private boolean removeDialog(Dialog dialog) {
		return dialogs.remove(dialog);
	}

	@Override
	public void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        removeDialog(dialog);
	}

	@Override
	public void dismissAll() {
		dismissAllDialogs();
		clearDialogs();
	}

	@Override
	public void showDialog(Dialog dialog) {
		addDialog(dialog);
		dialog.show();
	}

}
