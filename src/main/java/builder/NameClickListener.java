/*
 * Handles the positive button of the plain-name rename dialog from promptRename. It reads the name
 * field at click time and defers the rename through NameDismissListener, which calls applyRename
 * after the dialog closes.
 */
package builder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.files.ViewIds;
import filetree.FileNode;

class NameClickListener implements DialogInterface.OnClickListener {
    final FileDialog owner;
    final FileNode entry;

    NameClickListener(FileDialog dlg, FileNode entry) {
        owner = dlg;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // Other buttons install nothing, so cancelling renames nothing.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            Dialog dialog = (Dialog) di;
            EditText edit = dialog.findViewById(ViewIds.nameEdit);
            String name = edit.getText().toString();
            dialog.setOnDismissListener(new NameDismissListener(this, name));
        }
    }
}
