// Stand-in for the storage-service app (com.example.android.storageservice), which is another program
// and can't be had here. This is its drive: folders and files kept for real in one SQLite table, with
// the columns the client's provider query names. "root" is the top folder.
package com.example.android.storageservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.UUID;

public class DriveDatabase extends SQLiteOpenHelper {
    public static final Uri CONTENT_URI =
            Uri.parse("content://org.example.android.storageservice.provider.gd.gdprovider/contents");
    public static final String FOLDER = "application/vnd.google-apps.folder";
    /** applicationFlagInt bit of the items the user may change. */
    public static final int WRITABLE = 0x20000000;

    private static DriveDatabase instance;
    private final Context context;

    private DriveDatabase(Context context) {
        super(context, "storage-service-drive.db", null, 1);
        this.context = context;
    }

    public static synchronized DriveDatabase get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DriveDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contents (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT,"
                + " applicationFlagInt INTEGER, fileId TEXT UNIQUE, name TEXT, mimeType TEXT,"
                + " description TEXT, starred INTEGER, trashed INTEGER, explicitlyTrashed INTEGER,"
                + " parents TEXT, spaces TEXT, versionLong INTEGER, createdTimeLong INTEGER,"
                + " modifiedTimeLong INTEGER, md5Checksum TEXT, sizeLong INTEGER,"
                + " isAppAuthorized INTEGER, trashedTimeLong INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void changed() {
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /** Adds a file (data not null) or a folder under parentId and returns its id. */
    public String add(String account, String parentId, String name, String mimeType, byte[] data) {
        String fileId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("account", account);
        v.put("applicationFlagInt", WRITABLE);
        v.put("fileId", fileId);
        v.put("name", name);
        v.put("mimeType", data == null ? FOLDER : mimeType);
        v.put("description", "");
        v.put("starred", 0);
        v.put("trashed", 0);
        v.put("explicitlyTrashed", 0);
        v.put("parents", parentId);
        v.put("spaces", "drive");
        v.put("versionLong", 1);
        v.put("createdTimeLong", now);
        v.put("isAppAuthorized", 1);
        v.put("trashedTimeLong", 0);
        putData(v, data, now);
        getWritableDatabase().insertOrThrow("contents", null, v);
        changed();
        return fileId;
    }

    private static void putData(ContentValues v, byte[] data, long now) {
        v.put("modifiedTimeLong", now);
        v.put("data", data);
        v.put("sizeLong", data == null ? 0 : data.length);
        v.put("md5Checksum", data == null ? "" : StorageServiceStandIn.hex(StorageServiceStandIn.md5(data)));
    }

    /** Updates the columns of one item; false when there is no such item. */
    public boolean update(String fileId, ContentValues v) {
        boolean done = getWritableDatabase().update("contents", v, "fileId = ?", new String[]{fileId}) == 1;
        changed();
        return done;
    }

    public boolean write(String fileId, byte[] data) {
        ContentValues v = new ContentValues();
        putData(v, data, System.currentTimeMillis());
        return update(fileId, v);
    }

    /** Deletes the item and, for a folder, everything in it. */
    public boolean delete(String fileId) {
        try (Cursor c = getReadableDatabase().query("contents", new String[]{"fileId"},
                "parents = ?", new String[]{fileId}, null, null, null)) {
            while (c.moveToNext()) {
                delete(c.getString(0));
            }
        }
        boolean done = getWritableDatabase().delete("contents", "fileId = ?", new String[]{fileId}) == 1;
        changed();
        return done;
    }

    /** A cursor on the row of an item, moved to it; null when there is no such item. */
    public Cursor item(String fileId) {
        Cursor c = getReadableDatabase().query("contents", null, "fileId = ?", new String[]{fileId},
                null, null, null);
        if (c.moveToFirst()) {
            return c;
        }
        c.close();
        return null;
    }
}
