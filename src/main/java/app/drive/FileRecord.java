/*
 * Keeps one read-only snapshot of a drive file row, made either as a synthetic root or from the
 * rows of a database cursor. populateFromCursor reads each row column by column, following a
 * projection the caller chooses. It stores one record per file id in the caller's map, so a later
 * row with the same id replaces an earlier one. The constructor accepts every provider column but
 * keeps only nine fields.
 */
package app.drive;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.Map;

public class FileRecord {
    /**
     * A field whose column is not in the projection keeps the loop's default: null for strings, -1
     * for numbers, false for flags.
     */
    public final String name;
    public final String fileId;
    public final String mimeType;
    public final long size;
    public final long modifiedTime;
    public final boolean trashed;
    public final int applicationFlags;
    public final String parents;
    public final String spaces;

    /**
     * Only applicationFlagInt, fileId, name, mimeType, trashed, parents, spaces, modifiedTimeLong
     * and sizeLong are stored.
     */
    private FileRecord(
            long _id, String account, int applicationFlagInt,
            String fileId, String name, String mimeType,
            String description, boolean starred, boolean trashed, boolean explicitlyTrashed,
            String parents, String spaces, long versionLong, long createdTimeLong, long modifiedTimeLong,
            String md5Checksum, long sizeLong, boolean isAppAuthorized, long trashedTimeLong) {
        this.applicationFlags = applicationFlagInt;
        this.fileId = fileId;
        this.name = name;
        this.mimeType = mimeType;
        this.trashed = trashed;
        this.parents = parents;
        this.spaces = spaces;
        this.modifiedTime = modifiedTimeLong;
        this.size = sizeLong;
    }

    /**
     * fileId and name are both "root" and the MIME type is the folder type, so DriveFileNode
     * treats this record as a directory; its size and modified time are 0.
     */
    public static FileRecord createRoot(String account) {
        return new FileRecord(
            -1 // _id
            , account
            , 0 // flags
            , "root" // fileId
            , "root" // name
            , "application/vnd.google-apps.folder"
            , "" // description
            , false // starred
            , false // trashed
            , false // explicitlyTrashed
            , "" // parents
            , "drive" // spaces
            , 1 // version
            , 0 // createdTimeLong
            , 0 // modifiedTimeLong
            , "" // md5Checksum
            , 0 // sizeLong
            , true // isAppAuthorized
            , 0 // trashedTimeLong
            );
    }

    /**
     * The map and cursor must not be null, or IllegalArgumentException is thrown. A projected name
     * missing from the cursor, a name outside the nineteen known columns, or a row without a
     * fileId throws IllegalStateException. Records stored before such a failure stay in the map.
     */
    public static void populateFromCursor(Map<String, FileRecord> mapMutable,
            final Cursor cursor, final String[] projection) {
        if (mapMutable == null || cursor == null) {
            throw new IllegalArgumentException("cursor null");
        }

        // A cursor with no rows leaves the map unchanged.
        if (!cursor.moveToFirst()) {
            // empty cursor
            return;
        }

        // The locals are reset for each row, so a column left out of the projection never carries
        // a value over from the previous row.
        do {
            String account = null;
            long _id = -1;
            int applicationFlagInt = -1;
            String fileId = null;
            String name = null;
            String mimeType = null;
            String description = null;
            boolean starred = false;
            boolean trashed = false;
            boolean explicitlyTrashed = false;
            String parents = null;
            String spaces = null;
            long versionLong = -1;
            long createdTimeLong = -1;
            long modifiedTimeLong = -1;
            String md5Checksum = null;
            long sizeLong = -1;
            boolean isAppAuthorized = false;
            long trashedTimeLong = -1;

            // The projection drives the loop, so cursor columns it does not name are ignored.
            for (int iCol = 0; iCol < projection.length; ++iCol) {
                final String colName = projection[iCol];

                // getColumnIndex returns -1 for a column the cursor does not have.
                int colIndex = cursor.getColumnIndex(colName);
                if (colIndex < 0) {
                    throw new IllegalStateException("incomplete columns");
                }

                switch (colName) {
                case "account":
                    account = cursor.getString(colIndex);
                    break;
                case "_id":
                    _id = cursor.getInt(colIndex);
                    break;
                case "applicationFlagInt":
                    applicationFlagInt = cursor.getInt(colIndex);
                    break;
                case "fileId":
                    fileId = cursor.getString(colIndex);
                    break;
                case "name":
                    name = cursor.getString(colIndex);
                    break;
                case "mimeType":
                    mimeType = cursor.getString(colIndex);
                    break;
                case "description":
                    description = cursor.getString(colIndex);
                    break;
                case "starred":
                    // Any nonzero integer counts as true, so a stored 2 reads as true.
                    starred = cursor.getInt(colIndex) == 0 ? false : true;
                    break;
                case "trashed":
                    trashed = cursor.getInt(colIndex) == 0 ? false : true;
                    break;
                case "explicitlyTrashed":
                    explicitlyTrashed = cursor.getInt(colIndex) == 0 ? false : true;
                    break;
                case "parents":
                    parents = cursor.getString(colIndex);
                    break;
                case "spaces":
                    spaces = cursor.getString(colIndex);
                    break;
                case "versionLong":
                    versionLong = cursor.getLong(colIndex);
                    break;
                case "createdTimeLong":
                    createdTimeLong = cursor.getLong(colIndex);
                    break;
                case "modifiedTimeLong":
                    modifiedTimeLong = cursor.getLong(colIndex);
                    break;
                case "md5Checksum":
                    md5Checksum = cursor.getString(colIndex);
                    break;
                case "sizeLong":
                    sizeLong = cursor.getLong(colIndex);
                    break;
                case "isAppAuthorized":
                    isAppAuthorized = cursor.getInt(colIndex) == 0 ? false : true;
                    break;
                case "trashedTimeLong":
                    trashedTimeLong = cursor.getLong(colIndex);
                    break;
                default:
                    throw new IllegalStateException("invalid column");
                }
            }

            FileRecord fileRecord = new FileRecord(
                _id, account, applicationFlagInt, fileId, name, mimeType
                , description, starred, trashed, explicitlyTrashed, parents, spaces
                , versionLong, createdTimeLong, modifiedTimeLong, md5Checksum, sizeLong
                , isAppAuthorized, trashedTimeLong);

            // The check comes before the put, so this method never stores a null key.
            if (fileId == null) {
                throw new IllegalStateException("file id null");
            }
            // A record already stored under this id is replaced.
            mapMutable.put(fileId, fileRecord);
        } while (cursor.moveToNext());
    }

    @Override
    @NonNull
    public String toString() {
        return name;
    }
}
