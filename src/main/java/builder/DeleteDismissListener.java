package builder;

import android.content.DialogInterface;

/**
 * Fires on dismissal after a confirmed remove and forwards the captured entry to deleteEntry,
 * which throws if no accessor was set.
 */
class DeleteDismissListener implements DialogInterface.OnDismissListener {
    final DeleteClickListener clickListener;

    DeleteDismissListener(DeleteClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        clickListener.owner.deleteEntry(clickListener.entry);
    }
}
