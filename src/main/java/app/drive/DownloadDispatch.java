/*
 * Queued listener call for a finished download: when the fragment's queue runs it, the listener
 * gets the request type and the stream's bytes as they stand at that moment.
 */
package app.drive;

import android.os.Bundle;

class DownloadDispatch implements DriveFragment.CallbackQueue.QueuedAction {
    final DownloadCallback callback;
    final Bundle bundle;
    final int resultCode;

    DownloadDispatch(DownloadCallback callback, Bundle bundle, int resultCode) {
        this.callback = callback;
        this.bundle = bundle;
        this.resultCode = resultCode;
    }

    @Override
    public void apply(DriveFragment.DriveListener q) {
        q.onDownloaded(callback.requestType, bundle, resultCode, callback.stream.toByteArray());
    }
}
