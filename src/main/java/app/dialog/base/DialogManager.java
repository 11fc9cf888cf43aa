package app.dialog.base;

import android.app.Dialog;

/**
 * Dialogs shown through showDialog can later be dismissed together with dismissAll.
 */
public interface DialogManager {

    void dismiss(Dialog dialog);

    void dismissAll();

    void showDialog(Dialog dialog);

}
