package app.drive;

import android.os.Bundle;

class DownloadDispatch implements DriveFragment.CallbackQueue.QueuedAction {
    final DownloadCallback outer;
    final Bundle bundle;
    final int resultCode;

    DownloadDispatch(DownloadCallback outer, Bundle bundle, int resultCode) {
        this.outer = outer;
        this.bundle = bundle;
        this.resultCode = resultCode;
    }

    @Override
    public void apply(DriveFragment.DriveListener q) {
        DownloadCallback o = outer;
        // The stream is read only when the action runs, so the bytes include all data written
        // before delivery.
        q.onDownloaded(o.requestType, bundle, resultCode, o.stream.toByteArray());
    }
}
