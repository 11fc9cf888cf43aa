/*
 * Base for dialog builders that can produce either a support-library or a platform AlertDialog
 * from the same settings. create() asks the subclass for a pre-filled builder of the chosen kind,
 * adds the shared title and buttons, creates the dialog and lets the subclass adjust it through
 * the matching hook. It then applies the window and cancel settings and tells the
 * created-listener. If the subclass returns a null builder, create() returns null. Settings are
 * read only when create() runs, so they must be made before it.
 */
package builder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

public abstract class DialogBuilder implements DialogProvider{

    private CharSequence title;
    private CharSequence positiveText;
    private CharSequence neutralText;
    private CharSequence negativeText;
    private int theme;
    private Context context;
    private DialogInterface.OnClickListener clickListener;
    /**
     * Chooses the branch in createDialog: true selects the androidx AlertDialog, false the
     * android.app one.
     */
    private boolean useSupportDialog = true;
    private DialogCreatedListener dialogCreatedListener;
    private boolean resizeOnSoftInput;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public DialogBuilder(Context context,int title){
        // Title id 0 becomes a null title, which createDialog leaves off the dialog. Both
        // constructors pass theme 0 to init.
        init(context,0,title != 0 ? context.getString(title) : null);
    }

    public DialogBuilder(Context context,CharSequence title){
        init(context,0,title);
    }

    private void init(Context context, int theme,CharSequence title){
        this.context = context;
        this.theme = theme;
        this.title = title;
    }

    private Dialog createDialog(){
        Dialog dialog;

        if(useSupportDialog){
            AlertDialog.Builder builder = createSupportBuilder(theme);
            // Returning here also skips the cancel settings and the created-listener.
            if(builder == null){
                // no dialog is created when the subclass returns no builder
                return null;
            }
            if(title!=null){
                builder.setTitle(title);
            }

            if(positiveText != null){
                // All three buttons share one click listener, and its 'which' argument tells them
                // apart.
                builder.setPositiveButton(positiveText, clickListener);
            }
            if(neutralText != null){
                builder.setNeutralButton(neutralText, clickListener);
            }
            if(negativeText != null){
                builder.setNegativeButton(negativeText, clickListener);
            }
            AlertDialog dialog2;
            dialog = dialog2 = builder.create();
            // The hook runs after builder.create(), so a subclass can change the dialog, for
            // instance set a view, before it is shown.
            onSupportDialogCreated(dialog2);
        }else{
            android.app.AlertDialog.Builder builder = createPlatformBuilder(theme);
            if(builder == null){
                // no dialog is created when the subclass returns no builder
                return null;
            }
            if(title!=null){
                builder.setTitle(title);
            }
            if(positiveText != null){
                builder.setPositiveButton(positiveText, clickListener);
            }
            if(neutralText != null){
                builder.setNeutralButton(neutralText, clickListener);
            }
            if(negativeText != null){
                builder.setNegativeButton(negativeText, clickListener);
            }
            android.app.AlertDialog dialog2;
            dialog = dialog2 = builder.create();
            onPlatformDialogCreated(dialog2);
        }
        // dialog has been created.
        if(resizeOnSoftInput == true){
            Window window = dialog.getWindow();
            if(window != null){
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
        // These are applied after the subclass hook, so they override any cancel settings the hook
        // made.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The listener is called last, with the dialog fully configured.
        notifyDialogCreated(dialog);

        return dialog;
    }

    @Override
    public Dialog create() {
        return createDialog();
    }

    protected DialogInterface.OnClickListener getClickListener(){
        return clickListener;
    }

    protected abstract AlertDialog.Builder createSupportBuilder(int theme);

    protected abstract android.app.AlertDialog.Builder createPlatformBuilder(int theme);

    protected CharSequence getString(int resId){
        // With no context an empty string is returned instead of failing.
        if(context == null){
            return "";
        }else{
            return context.getString(resId);
        }
    }

    /**
     * args fill the resource's format placeholders, e.g. "%1$d items" with 3 gives "3 items".
     */
    protected CharSequence getFormattedString(int resId,Object... args){
        if(context == null){
            return "";
        }else{
            return context.getString(resId,args);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    public boolean isUseSupportDialog() {
        return useSupportDialog;
    }

    protected void onSupportDialogCreated(AlertDialog dialog) {

    }

    protected void onPlatformDialogCreated(android.app.AlertDialog dialog) {

    }

    protected void notifyDialogCreated(Dialog dialog) {
        if(dialogCreatedListener != null){
            dialogCreatedListener.onDialogCreated(dialog);
        }
    }

    public void setUseSupportDialog(boolean useSupportDialog) {
        this.useSupportDialog = useSupportDialog;
    }

    /**
     * An id of 0 leaves that button's earlier text in place rather than clearing it. The listener
     * is replaced on every call, even with null. A non-null context is required.
     */
    public void setButtons(int positive,int neutral,int negative,DialogInterface.OnClickListener listener){
        if(positive!=0){
            positiveText = context.getString(positive);
        }
        if(neutral!=0){
            neutralText = context.getString(neutral);
        }
        if(negative!=0){
            negativeText = context.getString(negative);
        }
        clickListener = listener;
    }

    public static interface DialogCreatedListener{
        public void onDialogCreated(Dialog dialog);
    }
}
