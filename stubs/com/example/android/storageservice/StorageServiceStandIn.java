// Stand-in for the storage-service app (com.example.android.storageservice), which is another program
// and can't be had here. It is the service side of aidl.StorageService, in this process: it signs in
// the account named by the system property storageservice.account (user@example.com when unset),
// keeps the drive in DriveDatabase, does each request on it, and moves file bytes through two file
// descriptors per transfer, as the client's calls expect.
package com.example.android.storageservice;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import aidl.BundleCallback;
import aidl.GoogleSignInCallback;
import aidl.StatusCallback;
import aidl.StorageService;
import aidl.StreamCallback;

public class StorageServiceStandIn extends StorageService.Stub {
    private static final String GD = "example.android.storageservice.ACTION_GD_";

    private final Context context;
    private final DriveDatabase drive;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler closeHandler;
    private final AtomicInteger nextTransfer = new AtomicInteger(1);
    private final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());

    public StorageServiceStandIn(Context context) {
        this.context = context.getApplicationContext();
        this.drive = DriveDatabase.get(context);
        attachInterface(this, "jp.gr.java_conf.example.android.storageservice.IStorageService");
        HandlerThread thread = new HandlerThread("storage-service-close");
        thread.start();
        closeHandler = new Handler(thread.getLooper());
    }

    public static String account() {
        return System.getProperty("storageservice.account", "user@example.com");
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public void signIn(GoogleSignInCallback callback) {
        callback.onSignInResult(0, new GoogleSignInAccount(account()));
    }

    @Override
    public void signOut(StatusCallback callback) {
        callback.onStatus(0);
    }

    @Override
    public void cancelTransfer(int transferId) {
        cancelled.add(transferId);
    }

    @Override
    public void startStreamWithResult(Intent intent, BundleCallback callback) {
        Bundle result = new Bundle();
        String fileId = intent.getStringExtra("extra_file_id");
        boolean done;
        switch (String.valueOf(intent.getAction())) {
            case "example.app.android.storageservice.ACTION_INFORMATION":
                result.putInt("BUNDLE_SERVICE_VERSION_NO", 1);
                done = true;
                break;
            case GD + "CREATE_FOLDER":
                fileId = drive.add(account(), intent.getStringExtra("extra_parent_id"),
                        intent.getStringExtra("extra_file_name"), null, null);
                done = true;
                break;
            case GD + "RENAME_FILE": {
                ContentValues v = new ContentValues();
                v.put("name", intent.getStringExtra("extra_file_name"));
                done = drive.update(fileId, v);
                break;
            }
            case GD + "DELETE_FILE":
                done = drive.delete(fileId);
                break;
            case GD + "TRASH_FILE": {
                boolean trash = intent.getBooleanExtra("extra_trash", false);
                ContentValues v = new ContentValues();
                v.put("trashed", trash ? 1 : 0);
                v.put("explicitlyTrashed", trash ? 1 : 0);
                v.put("trashedTimeLong", trash ? System.currentTimeMillis() : 0);
                done = drive.update(fileId, v);
                break;
            }
            case GD + "MOVE_PARENT":
                done = move(fileId, intent.getStringExtra("extra_parent_id"),
                        intent.getStringExtra("extra_next_parent_id"));
                break;
            case GD + "COPY_FILE":
                fileId = copy(intent.getStringExtra("extra_source_file_id"),
                        intent.getStringExtra("extra_parent_id"), intent.getStringExtra("extra_file_name"));
                done = fileId != null;
                break;
            case GD + "SYNC_DRIVE":
                // The drive is here already: the client's loaders are told to read it again.
                drive.changed();
                done = true;
                break;
            case GD + "CLEAN_UP":
            case GD + "CALL_SQL":
                done = true;
                break;
            default:
                done = false;
                break;
        }
        result.putString("BUNDLE_FILE_ID", fileId);
        result.putInt("BUNDLE_STATUS", done ? 0 : Integer.MIN_VALUE);
        callback.deliverBundle(result);
    }

    private boolean move(String fileId, String oldParent, String nextParent) {
        try (Cursor c = drive.item(fileId)) {
            if (c == null) {
                return false;
            }
            String parents = "," + c.getString(c.getColumnIndexOrThrow("parents")) + ",";
            if (!parents.contains("," + oldParent + ",")) {
                return false;
            }
            parents = parents.replace("," + oldParent + ",", "," + nextParent + ",");
            ContentValues v = new ContentValues();
            v.put("parents", parents.substring(1, parents.length() - 1));
            return drive.update(fileId, v);
        }
    }

    private String copy(String sourceId, String parentId, String name) {
        try (Cursor c = drive.item(sourceId)) {
            if (c == null) {
                return null;
            }
            return drive.add(account(), parentId, name, c.getString(c.getColumnIndexOrThrow("mimeType")),
                    c.getBlob(c.getColumnIndexOrThrow("data")));
        }
    }

    @Override
    public void startStream(final Intent intent, final StreamCallback callback) {
        final int transferId = nextTransfer.getAndIncrement();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                transfer(transferId, intent, callback);
            }
        });
    }

    /**
     * The client reads a download from the first descriptor and writes an upload to the second; an
     * upload is complete when the client closes its descriptor.
     */
    private void transfer(int transferId, Intent intent, StreamCallback callback) {
        boolean upload = (GD + "UPLOAD").equals(intent.getAction());
        String fileId = intent.getStringExtra("extra_file_id");
        int status = Integer.MIN_VALUE;
        File in = null;
        File out = null;
        try {
            byte[] data = null;
            if (!upload) {
                try (Cursor c = drive.item(fileId)) {
                    data = (c == null) ? null : c.getBlob(c.getColumnIndexOrThrow("data"));
                }
            }
            if (upload || data != null) {
                in = File.createTempFile("transfer", ".in", context.getCacheDir());
                out = File.createTempFile("transfer", ".out", context.getCacheDir());
                if (data != null) {
                    try (FileOutputStream o = new FileOutputStream(in)) {
                        o.write(data);
                    }
                }
                final CountDownLatch closed = new CountDownLatch(1);
                ParcelFileDescriptor[] streams = {
                        ParcelFileDescriptor.open(in, ParcelFileDescriptor.MODE_READ_ONLY),
                        ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY, closeHandler,
                                new ParcelFileDescriptor.OnCloseListener() {
                                    @Override
                                    public void onClose(java.io.IOException e) {
                                        closed.countDown();
                                    }
                                })};
                if (callback.receiveFiles(transferId, streams)) {
                    if (upload && closed.await(60, TimeUnit.SECONDS)) {
                        data = Files.readAllBytes(out.toPath());
                    }
                    if (data != null && callback.verifyDigest(md5(data)) && !cancelled.contains(transferId)) {
                        status = 0;
                        if (upload) {
                            if (fileId == null || !drive.write(fileId, data)) {
                                fileId = drive.add(account(), intent.getStringExtra("extra_parent_id"),
                                        intent.getStringExtra("extra_file_name"),
                                        intent.getStringExtra("extra_mime_type"), data);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.delete();
            }
            if (out != null) {
                out.delete();
            }
        }
        Bundle result = new Bundle();
        result.putString("BUNDLE_FILE_ID", fileId);
        result.putInt("BUNDLE_STATUS", status);
        callback.deliverBundle(result);
    }
}
