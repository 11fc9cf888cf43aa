/*
 * Provides string helpers for paths: the last segment and extension for a given separator, and a
 * split into non-empty segments.
 */
package app.util;

import java.io.File;
import java.util.ArrayList;

public class PathUtils {
    /**
     * First steps back over trailing separators, then starts the segment after the last separator
     * before that point: "/a/b//" gives end 4 and begin 3, so the result is "b". "///" gives "",
     * and null gives null.
     */
    public static String getLastSegment(String pathname, char separatorChar) {
        if (pathname == null) return null;
        int segmentBegin = 0;
        int segmentEnd = pathname.length();
        for (int i = pathname.length() - 1; i >= 0; --i, --segmentEnd) {
            if (pathname.charAt(i) != separatorChar) {
                break;
            }
        }
        for (int i = 0; i < segmentEnd; ++i) {
            if (pathname.charAt(i) == separatorChar) {
                segmentBegin = i + 1;
            }
        }
        return segmentEnd > segmentBegin ? pathname.substring(segmentBegin, segmentEnd) : "";
    }

    /**
     * Returns the text after the last '.' in the last segment, or "" if there is none: "x.tar.gz"
     * gives "gz", ".bashrc" gives "bashrc" and "README" gives "".
     */
    public static String getExtension(String pathname, char separatorChar) {
        String filename = getLastSegment(pathname, separatorChar);
        if (filename.length() > 0) {
            int period = filename.length();
            for (int i = period - 1; i >= 0; --i) {
                if (filename.charAt(i) == '.') {
                    return filename.substring(i + 1, period);
                }
            }
        }
        return "";
    }

    public static String[] splitPath(String path) {
        return splitByChar(path, File.separatorChar);
    }

    /**
     * Empty segments are dropped, so "/a//b/" gives [a, b]; null or "" gives an empty array.
     */
    public static String[] splitByChar(String s, char separator) {
        if (s == null || s.length() == 0) {
            return new String[0];
        }
        int end = s.length();
        ArrayList<String> arr = new ArrayList<String>();
        int start = 0;
        int i = 0;
        for(; i < end; ++i) {
            if (s.charAt(i) == separator) {
                if (i > start) {
                    arr.add(s.substring(start, i));
                }
                start = i + 1;
            }
        }
        if (i > start) {
            arr.add(s.substring(start, i));
        }
        return arr.toArray(new String[arr.size()]);
    }
}
