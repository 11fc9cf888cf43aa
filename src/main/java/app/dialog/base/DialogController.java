/*
 * Builds a Dialog on demand, from a DialogProvider or from the overridable createDialog, and shows
 * and dismisses it through a DialogManager. show refreshes the dialog, applies any soft-input
 * mode, hands the dialog to the manager and then calls onAfterShow; dismiss calls onBeforeDismiss
 * first. The click listeners record the clicked view and call show. A parent link lets
 * dismissWithParents close a chain of nested dialogs.
 */
package app.dialog.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import builder.DialogProvider;

public class DialogController {

    private View.OnClickListener clickListener;
    private Context context;
    private DialogManager manager;
    private Dialog dialog;
    private DialogProvider builder;
    private DialogController parent;
    private View view;
    private View.OnLongClickListener longClickListener;
    /**
     * When false, a dialog already built is kept and shown again by each show; when true, each
     * show dismisses the old dialog and builds a new one.
     */
    private boolean dismissEnabled = false;
    /**
     * -1 means the window's soft-input mode is left untouched.
     */
    private int softInputMode = -1;

    public DialogController(Context context, DialogManager manager) {
        this(context, manager, null, null, null);
    }

    private DialogController(Context context, DialogManager manager, Dialog dialog,
                             DialogProvider builder, DialogController parent) {
        this.context = context;
        this.manager = manager;
        this.dialog = dialog;
        this.builder = builder;
        this.parent = parent;
    }

    public DialogController(DialogManager manager, DialogProvider builder) {
        this(builder.getContext(), manager, null, builder, null);
    }
    
    /**
     * Example: with dismissEnabled false, the first show builds a dialog and later shows reuse it.
     * The two branches differ only in whether builder.create or createDialog makes the dialog.
     */
    private void refreshDialog() {
        if (builder != null) {
            if (dialog != null) {
                if (!dismissEnabled) {
                    return;
                }
                manager.dismiss(dialog);
            }
            dialog = builder.create();
        } else {
            if (dialog != null) {
                if (!dismissEnabled) {
                    return;
                }
                manager.dismiss(dialog);
            }
            dialog = createDialog();
        }
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view = v;
                show();
            }

        };
    }

    private View.OnLongClickListener createLongClickListener(
            final boolean longClickEventConsumed) {
        return new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                view = v;
                show();
                return longClickEventConsumed;
            }

        };
    }

    /**
     * The default returns null, so with no builder and no override show does nothing.
     */
    protected Dialog createDialog() {
        return null;
    }

    /**
     * The dialog field is kept, so a later show with dismissEnabled false shows the same instance
     * again.
     */
    public final void dismiss() {
        if (dialog != null) {
            onBeforeDismiss(dialog);
            manager.dismiss(dialog);
        }
    }
    
    public final void dismissWithParents() {
        dismiss();
        if (parent != null) {
            parent.dismissWithParents();
        }
    }

    public Context getContext() {
        return context;
    }

    protected View getView() {
        return view;
    }

    public View.OnClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = createClickListener();
        }
        return clickListener;
    }

    /**
     * The flag is captured on the first call only; later calls return the cached listener even if
     * they pass a different value.
     */
    public View.OnLongClickListener getLongClickListener(boolean longClickEventConsumed) {
        if (longClickListener == null) {
            longClickListener = createLongClickListener(longClickEventConsumed);
        }
        return longClickListener;
    }
    
    protected void onBeforeDismiss(Dialog dialog) {
    }

    protected void onAfterShow(Dialog dialog) {
    }

    /**
     * Only platform or androidx AlertDialogs are handled; any other dialog, or null before the
     * first show, makes this a no-op.
     */
    public final void setButtonEnabled(int whichButton, boolean enabled) {
        Button button = null;
        if (dialog instanceof AlertDialog) {
            button = ((AlertDialog) dialog).getButton(whichButton);
        } else if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(whichButton);
        } else {
            return;
        }
        if (button != null) {
        	button.setEnabled(enabled);
        }
    }

    public void setDismissEnabled(boolean dismissEnabled) {
    	this.dismissEnabled = dismissEnabled;
    }

    public void setSoftInputMode(int mode) {
        softInputMode = mode;
    }

    public final void show() {
        refreshDialog();
        if (dialog != null) {
            // Applied on each show, before the manager shows the dialog.
            if (softInputMode != -1) {
                dialog.getWindow().setSoftInputMode(softInputMode);
            }
            manager.showDialog(dialog);
            onAfterShow(dialog);
        }
    }

}
