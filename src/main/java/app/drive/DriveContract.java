/*
 * Names the content provider address for drive file rows and the columns to ask it for.
 */
package app.drive;

import android.net.Uri;

public class DriveContract {

    public static final Uri contentUri
        = Uri.parse("content://org.example.android.storageservice.provider.gd.gdprovider/contents");

    public static final class FileColumns {
        /**
         * Each name matches one case in FileRecord.populateFromCursor, which throws on any other
         * name; names ending in Long are read with getLong.
         */
        public static final String[] projection = {
            "_id"
            , "account"
            , "applicationFlagInt"
            , "fileId"
            , "name"
            , "mimeType"
            , "description"
            , "starred"
            , "trashed"
            , "explicitlyTrashed"
            , "parents"
            , "spaces"
            , "versionLong"
            , "createdTimeLong"
            , "modifiedTimeLong"
            , "md5Checksum"
            , "sizeLong"
            , "isAppAuthorized"
            , "trashedTimeLong"
        };
    }
}
