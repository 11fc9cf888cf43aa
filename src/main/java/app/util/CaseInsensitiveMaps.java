/*
 * Makes TreeMaps whose keys ignore case, so "Docs" and "docs" are the same key.
 */
package app.util;

import java.util.Map;
import java.util.TreeMap;

public class CaseInsensitiveMaps {
    public static <K extends String, V> Map<K, V> caseInsensitiveMap() {
        return new TreeMap<K, V>(String.CASE_INSENSITIVE_ORDER);
    }
}
