/*
 * Lists the remote file fields this code requests, both as an array and as one comma-joined string
 * built at class load, and turns such a comma string back into a read-only list of names. The
 * array and the map below hold the same sixteen names. Both parsers run the same steps, so either
 * gives the same list for the same input.
 */
package app.drive;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DriveApiFields {
    // subset of File resource
    public static final String[] apiFields = {
        "id"
        , "name"
        , "mimeType"
        , "description"
        , "starred"
        , "trashed"
        , "explicitlyTrashed"
        , "parents"
        , "spaces"
        , "version"
        , "createdTime"
        , "modifiedTime"
        , "md5Checksum"
        , "size"
        , "isAppAuthorized"
        , "trashedTime"
        };

    /**
     * Keys repeat the names in apiFields and every value is null, so only whether a name is
     * present as a key carries meaning.
     */
    private static final HashMap<String, String> knownFields = new HashMap<>();
    static {
        knownFields.put("id", null);
        knownFields.put("name", null);
        knownFields.put("mimeType", null);
        knownFields.put("description", null);
        knownFields.put("starred", null);
        knownFields.put("trashed", null);
        knownFields.put("explicitlyTrashed", null);
        knownFields.put("parents", null);
        knownFields.put("spaces", null);
        knownFields.put("version", null);
        knownFields.put("createdTime", null);
        knownFields.put("modifiedTime", null);
        knownFields.put("md5Checksum", null);
        knownFields.put("size", null);
        knownFields.put("isAppAuthorized", null);
        knownFields.put("trashedTime", null);
    }

    /**
     * Built during static initialisation after apiFields is set, giving
     * "id,name,mimeType,…,trashedTime" with no spaces.
     */
    public static final String fieldList = TextUtils.join(",", apiFields);

    /**
     * A null string gives null; otherwise the string is split on commas, so "id,name" gives [id,
     * name], and the returned list throws on add or set.
     */
    public static List<String> parseFieldList(String fieldListString) {
        if (fieldListString == null) {
            return null;
        }

        return Collections.unmodifiableList(Arrays.asList(TextUtils.split(fieldListString, ",")));
    }

    /**
     * Uses the same null check and comma split as parseFieldList.
     */
    public static List<String> parseFieldNames(String fieldListString) {
        if (fieldListString == null) {
            return null;
        }

        return Collections.unmodifiableList(Arrays.asList(TextUtils.split(fieldListString, ",")));
    }
}
