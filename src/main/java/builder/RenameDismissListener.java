package builder;

import android.content.DialogInterface;

import app.drive.DriveFileNode;

/**
 * After the dialog closes it calls applyNewFolder with the stored entry and name; a file entry
 * makes the folder go into the file's parent.
 */
class RenameDismissListener implements DialogInterface.OnDismissListener {
    final RenameClickListener clickListener;
    final String name;

    RenameDismissListener(RenameClickListener listener, String n) {
        clickListener = listener;
        name = n;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        clickListener.owner.applyNewFolder(
                (DriveFileNode) clickListener.entry,
                name
        );
    }
}
