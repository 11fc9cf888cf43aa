/*
 * Handles the positive button of the remove confirmation that confirmRemove shows. It defers the
 * work by installing a DeleteDismissListener, so FileDialog.deleteEntry runs only once the dialog
 * has closed.
 */
package builder;

import android.app.Dialog;
import android.content.DialogInterface;

import filetree.FileNode;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final FileDialog owner;
    final FileNode entry;

    DeleteClickListener(FileDialog dlg, FileNode entry) {
        owner = dlg;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // Cancel installs no dismiss listener, so nothing is deleted when the dialog closes.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            Dialog dialog = (Dialog) di;
            dialog.setOnDismissListener(new DeleteDismissListener(this));
        }
    }
}
