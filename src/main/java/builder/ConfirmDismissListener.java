package builder;

import android.content.DialogInterface;

/**
 * Runs when the trash confirmation closes after a positive click and hands the stored entry to its
 * owner's trashEntry, which needs an accessor.
 */
class ConfirmDismissListener implements DialogInterface.OnDismissListener {
    final ConfirmClickListener clickListener;

    ConfirmDismissListener(ConfirmClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        clickListener.owner.trashEntry(clickListener.entry);
    }
}
