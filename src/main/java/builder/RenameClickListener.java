/*
 * Handles the positive button of promptNewFolder's dialog. It captures the typed name and installs
 * a RenameDismissListener, whose dismissal creates a folder through applyNewFolder.
 */
package builder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.files.ViewIds;
import filetree.FileNode;

class RenameClickListener implements DialogInterface.OnClickListener {
    final FileDialog owner;
    final FileNode entry;

    RenameClickListener(FileDialog dlg, FileNode entry) {
        owner = dlg;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // Cancel installs no listener, so no folder is created.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            Dialog dialog = (Dialog) di;
            EditText edit = dialog.findViewById(ViewIds.nameEdit);
            String name = edit.getText().toString();
            dialog.setOnDismissListener(new RenameDismissListener(this, name));
        }
    }
}
