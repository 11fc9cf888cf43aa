/*
 * Handles the positive button of the rename dialog that has a base-name field and an extension
 * spinner. It builds the full new name while the dialog's views are still reachable, then defers
 * the rename to dismissal through ExtensionRenameDismissListener.
 */
package builder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import app.files.ViewIds;
import filetree.FileNode;

class ExtensionRenameClickListener implements DialogInterface.OnClickListener {
    final FileDialog owner;
    final FileNode entry;

    ExtensionRenameClickListener(FileDialog dlg, FileNode entry) {
        owner = dlg;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // Other buttons set no dismiss listener, so cancelling renames nothing.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            Dialog dialog = (Dialog) di;
            EditText edit = dialog.findViewById(ViewIds.baseNameEdit);
            String name;
            Spinner extensionSpinner = dialog.findViewById(ViewIds.extensionSpinner);
            Object ext = extensionSpinner.getSelectedItem();
            // With no extension selected the typed text is used alone; for example "notes" with
            // "txt" selected gives "notes.txt", and "notes" with nothing selected stays "notes".
            if (ext != null) {
                name = edit.getText().toString() + "." + ext.toString();
            } else {
                name = edit.getText().toString();
            }
            dialog.setOnDismissListener(new ExtensionRenameDismissListener(this, name));
        }
    }
}
