/*
 * Binds to an external storage service, asks it for its information once connected, and passes the
 * reply to subclasses only if the reported version meets minVersion. connect binds,
 * onServiceConnected wraps the binder and sends the request, and the reply is handled through the
 * Handler created with the connection. Every teardown goes through disconnect, which unbinds,
 * reports a status code to onDisconnected and clears service; close also shuts down the executor.
 */
package storage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import aidl.BundleCallback;
import aidl.StorageService;

public class StorageConnection implements ServiceConnection {
    protected final Context context;
    protected final Handler handler = new Handler();
    protected final ExecutorService executor = Executors.newCachedThreadPool();
    protected volatile StorageService service;

    private final int minVersion;
    private volatile boolean bound;

    public StorageConnection(@NonNull Context context, int minServiceVersion) {
        this.context = context;
        this.minVersion = minServiceVersion;
        this.bound = false;
    }

    /**
     * When already bound it returns false without binding, so repeated connect calls produce one
     * binding.
     */
    private boolean bindStorageService() {
        if (bound) {
            return false;
        }
        Intent intent = new Intent("example.app.android.storageservice.ACTION_BIND");
        intent.setPackage("com.example.android.storageservice");
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        bound = true;
        return true;
    }

    private void requestInformation() {
        try {
            Intent request = new Intent("example.app.android.storageservice.ACTION_INFORMATION");
            service.startStreamWithResult(request, new BundleCallback.Stub() {

                @Override
                public void deliverBundle(final Bundle bundle) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply that comes after close or disconnect is dropped.
                            if (service == null) {
                                return;
                            }
                            int version = bundle.getInt("BUNDLE_SERVICE_VERSION_NO");
                            // For example, a reported version of 2 against a minVersion of 3
                            // disconnects with code 65536.
                            if (version >= minVersion) {
                                onInformationReceived(bundle);
                            } else {
                                // service is older than required
                                disconnect(65536);
                            }
                        }
                    });
                }
            });
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean unbind() {
        return disconnect(1);
    }

    /**
     * The codes used here are 1 from close, 2 when the service is lost, 16 for a null binder and
     * 65536 for an old version. onDisconnected runs before service is cleared, and the bound check
     * limits it to one call per binding.
     */
    private boolean disconnect(int code) {
        if (!bound) {
            return false;
        }
        context.unbindService(this);
        onDisconnected(code);
        service = null;
        bound = false;
        return true;
    }

    public void connect() {
        bindStorageService();
    }

    public void close() {
        unbind();
        // After shutdown the executor accepts no new tasks, even if connect is called again.
        executor.shutdown();
    }

    protected void onInformationReceived(Bundle info) {
    }

    protected void onDisconnected(int statusCode) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A null binder gives no usable service, so the connection is torn down with code 16.
        if (binder != null) {
            service = StorageService.Stub.asInterface(binder);
            requestInformation();
        } else {
            disconnect(16);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        disconnect(2);
    }
}
