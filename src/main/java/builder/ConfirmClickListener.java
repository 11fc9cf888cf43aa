/*
 * Handles the positive button of the trash confirmation. It does not trash at once: it installs a
 * ConfirmDismissListener, so FileDialog.trashEntry runs only after the confirmation dialog has
 * closed.
 */
package builder;

import android.app.Dialog;
import android.content.DialogInterface;

import filetree.FileNode;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final FileDialog owner;
    final FileNode entry;

    ConfirmClickListener(FileDialog dlg, FileNode entry) {
        owner = dlg;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // Any other button leaves no dismiss listener, so closing the dialog trashes nothing.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            Dialog dialog = (Dialog) di;
            dialog.setOnDismissListener(new ConfirmDismissListener(this));
        }
    }
}
