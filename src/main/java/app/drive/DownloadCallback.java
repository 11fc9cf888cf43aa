/*
 * Receives a download's final bundle and error code, then passes the request type, the bundle, the
 * code and the bytes gathered in the shared stream to the listener through the fragment's callback
 * queue.
 */
package app.drive;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;

class DownloadCallback implements StorageCallbacks.BundleCallback {
    final DriveFragment fragment;
    final int requestType;
    final ByteArrayOutputStream stream;
    DownloadCallback(DriveFragment fragment, int requestType, ByteArrayOutputStream stream) {
        this.fragment = fragment;
        this.requestType = requestType;
        this.stream = stream;
    }

    @Override
    public void onBundleResult(final Bundle bundle, final int errorCode) {
        fragment.callbackQueue.runOrQueue(fragment.listener,
                new DownloadDispatch(this, bundle, errorCode));
    }
}
