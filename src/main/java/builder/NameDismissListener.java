package builder;

import android.content.DialogInterface;

import app.drive.DriveFileNode;

/**
 * On dismissal after a positive click it renames the stored entry to the captured name through
 * applyRename. The entry must be a DriveFileNode.
 */
class NameDismissListener implements DialogInterface.OnDismissListener {
    final NameClickListener clickListener;
    final String name;

    NameDismissListener(NameClickListener listener, String n) {
        clickListener = listener;
        name = n;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        clickListener.owner.applyRename(
                (DriveFileNode) clickListener.entry,
                name
        );
    }
}
