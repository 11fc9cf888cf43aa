/*
 * Turns a raw header block into a map from header name to its list of values.
 */
package http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.CaseInsensitiveMaps;

public class HttpHeaders {
    /**
     * Parses "Name: value" lines into a map whose keys ignore case. Every value of a repeated
     * name is kept in the order given; lines without ':', such as the status line, are skipped.
     */
    public static Map<String, List<String>> parse(String rawHeader) {
        Map<String, List<String>> headers = CaseInsensitiveMaps.caseInsensitiveMap();
        for (String line : rawHeader.split("\r?\n")) {
            int colon = line.indexOf(':');
            // A colon at index 0 leaves an empty name, so that line is skipped as well as one with
            // no colon.
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            List<String> values = headers.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                headers.put(name, values);
            }
            // Only the first colon splits, so "Host: a:80" gives name Host and value a:80; both
            // sides are trimmed.
            values.add(line.substring(colon + 1).trim());
        }
        return headers;
    }
}
