/*
 * A retained fragment with no view that shows a progress dialog while work runs and then a
 * completion dialog, keeping that state across activity recreation. Callers call showProgress,
 * then showCancelable when the work ends, then removeWhenSafe. Flags such as progressRequested and
 * dialogPending record what should be on screen, so onResume can rebuild the dialogs that onPause
 * closed. Every dialog is shown and dismissed through the host activity as DialogManager, which
 * onAttach requires.
 */
package retain;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.files.ResIds;

import app.dialog.base.DialogManager;

import builder.CustomViewDialog;
import builder.DialogBuilder;

public abstract class RetainExecutionFragment extends Fragment {
    /**
     * The completion dialog currently created, or null.
     */
    private Dialog dialog;
    private ProgressDialog progressDialog;
    /**
     * The attached activity, set in onAttach and cleared in onDetach; the methods that show or
     * dismiss dialogs need it to be non-null.
     */
    private DialogManager closer;

    /**
     * Uptime in milliseconds of the first progress display after the latest showProgress; onResume
     * measures the 60-second timeout from it.
     */
    private long startTime;
    private boolean timerStarted = false;
    /**
     * True while a progress dialog should be visible; it outlives a pause so that onResume can
     * show the dialog again.
     */
    private boolean progressRequested = false;

    private boolean cancelable;
    /**
     * True only between onResume and onPause; requests made outside that window are deferred.
     */
    private boolean resumed;

    /**
     * Set when removeWhenSafe arrives while a completion dialog is pending; removal then waits for
     * onCompletionConfirmed.
     */
    private boolean finishPending = false;
    private boolean finished = false;
    /**
     * True when a completion dialog must be built at the next onResume.
     */
    private boolean dialogPending = false;

    private boolean timeoutEnabled;
    /**
     * 0 shows no progress dialog, 100 a horizontal bar, 200 a spinner, 201 a spinner without
     * Cancel; any other value throws when displayed.
     */
    private int progressType = 200;
    private int titleRes = ResIds.PROGRESS_TITLE;
    private int messageRes = ResIds.PROGRESS_MESSAGE;
    private int dismissRes = ResIds.COMPLETION_BUTTON;
    private int cancelRes = ResIds.CANCEL;
    private int completionTitleRes = ResIds.COMPLETION_TITLE;
    private int cancelableMessageRes = ResIds.CANCELABLE_COMPLETION_MESSAGE;
    private int nonCancelableMessageRes = ResIds.COMPLETION_MESSAGE;

    private Handler handler = new Handler();

    /**
     * The default reaction to the Cancel button clears the progress request and closes the
     * progress dialog.
     */
    protected void onDialogCancelled() {
        Log.d("RetainExecution", "onDialogCancelled");
        dismissProgressDialog(false);
    }

    private void dismissDialog() {
        closer.dismiss(dialog);
        dialog = null;
    }

    private FragmentManager requireManager() {
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            throw new IllegalStateException("FragmentManager is unavailable.");
        }
        return manager;
    }

    protected DialogManager getDialogCloser() {
        return closer;
    }
    /**
     * Runs when the completion dialog is dismissed; it removes the fragment only if removeWhenSafe
     * deferred removal, and otherwise leaves the fragment in place.
     */
    protected void onCompletionConfirmed() {
        Log.d("RetainExecution", "onCompletionConfirmed: ");
        if (finishPending) {
            removeFragment();
            return;
        }
    }

    /**
     * The finished flag makes sure only one remove transaction is committed;
     * commitAllowingStateLoss lets removal go ahead even after the activity state has been saved.
     */
    protected void removeFragment() {
        if (!finished) {
            requireManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
            finished = true;
        }
    }

    /**
     * Removes the fragment at once unless a completion dialog is waiting to be shown, in which
     * case removal is deferred until it is confirmed.
     */
    public void removeWhenSafe() {
        if (dialogPending) {
            finishPending = true;
        } else {
            removeFragment();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d("RetainExecution", "onAttach: ");
        if (!(context instanceof DialogManager)) {
            throw new IllegalArgumentException("context must be instance of DialogCloser");
        }
        this.closer = (DialogManager) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("RetainExecution", "onCreate");
        // The retained instance keeps its flags and timer across activity recreation; the
        // setRetainInstance override below rejects false.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("RetainExecution", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("RetainExecution", "onDetach: ");
        this.closer = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("RetainExecution", "onPause");
        resumed = false;
        // The progress request survives the pause only if a progress dialog was actually on
        // screen. With none, for example when progressType is 0, progressRequested becomes false.
        dismissProgressDialog(progressDialog != null);
        // A completion dialog that is showing is built again on resume; closing it here is no
        // confirmation.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialogPending = true;
        }
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("RetainExecution", "onResume");
        resumed = true;
        if (progressRequested) {
            // With the timeout on, a long absence drops the request: startTime 10,000 and resume
            // at 75,000 give 65,000 ≥ 60,000, so no dialog is shown.
            if (timeoutEnabled && SystemClock.uptimeMillis() - startTime >= 60_000L) {
                progressRequested = false;
            } else {
                displayProgressDialog();
            }
        } else if (dialogPending) {
            showDialog(cancelable);
            dialogPending = false;
        }
    }

    private void displayProgressDialog() {
        // Type 0 shows nothing but leaves progressRequested set.
        if (progressType == 0) {
            return;
        }
        // A dialog already on screen is kept, so a repeated showProgress does not stack dialogs.
        if (progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(titleRes);
        progressDialog.setMessage(getString(messageRes));
        boolean showCancel = true;
        // 100: horizontal bar, 200: spinner, 201: spinner without a cancel button
        switch(progressType) {
            case 100:
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                break;
            case 200:
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                break;
            case 201:
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                showCancel = false;
                break;
            default:
                throw new IllegalArgumentException();
        }
        // Back and outside touches cannot close the dialog; only the negative button leads to
        // onDialogCancelled.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (showCancel) {
            // Fallback label used when cancelRes is 0.
            String cancel = "Cancel";
            if (cancelRes != 0) {
                cancel = getString(cancelRes);
            }
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDialogCancelled();
                }
            });
        }
        closer.showDialog(progressDialog);
        // showProgress clears timerStarted, so the clock starts on the first display after it, and
        // a redisplay on resume keeps the original start time.
        if (!timerStarted) {
            startTime = SystemClock.uptimeMillis();
            timerStarted = true;
        }
    }

    /**
     * requestedAgain becomes progressRequested; true makes the next onResume show the progress
     * dialog again.
     */
    public void dismissProgressDialog(boolean requestedAgain) {
        this.progressRequested = requestedAgain;
        closer.dismiss(progressDialog);
        progressDialog = null;
    }

    private void showDialog(boolean cancelable) {
        DialogBuilder builder;
        if (cancelable) {
            builder = new CustomViewDialog(getActivity(), completionTitleRes, cancelableMessageRes);
        } else {
            // Both variants use the same title; only the message differs.
            builder = new CustomViewDialog(getActivity(), completionTitleRes, nonCancelableMessageRes);
        }
        builder.setUseSupportDialog(true);
        builder.setButtons(dismissRes, 0, 0, null);
        dialog = builder.create();
        // Any dismissal of this listener-bearing dialog counts as confirmation; onPause removes
        // the listener before closing it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onCompletionConfirmed();
            }
        });
        closer.showDialog(dialog);
    }

    /**
     * Ends the progress phase and shows the completion dialog now if resumed, or otherwise at the
     * next onResume; the cancelable choice is stored so the rebuild uses the same message.
     */
    public void showCancelable(boolean cancelable) {
        this.progressRequested = false;
        this.cancelable = cancelable;

        if (this.resumed) {
            dismissProgressDialog(false);
            showDialog(cancelable);
        } else {
            this.dialogPending = true;
        }
    }

    public void showProgressWithoutTimeout() {
        showProgress(false);
    }

    /**
     * Resets the timer so the 60-second window counts from the next display; with useTimeout
     * false, every resume shows the dialog again.
     */
    public void showProgress(boolean useTimeout) {
        this.timeoutEnabled = useTimeout;
        this.progressRequested = true;
        this.timerStarted = false;
        if (this.resumed) {
            displayProgressDialog();
        }
    }

    /**
     * Read only when a progress dialog is built, so a change takes effect at the next display.
     */
    public void setProgressType(int mode) {
        this.progressType = mode;
    }

    @Override
    public void setRetainInstance(boolean retain) {
        // Retention is required by this class, so false is refused.
        if (!retain) {
            throw new IllegalArgumentException();
        }
        super.setRetainInstance(true);
    }

    public void addToManager(FragmentManager manager, String tag) {
        // commit() is asynchronous, so the fragment attaches only after the transaction runs.
        manager.beginTransaction().add(this, tag).commit();
    }
}
