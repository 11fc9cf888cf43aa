package app.dialog.base;

import android.app.Dialog;

/**
 * Dialogs shown through show2 can later be dismissed together with dismissAll.
 */
public interface DialogManager {

    void dismiss(Dialog dialog);

    void dismissAll();

    void show2(Dialog dialog);

}
