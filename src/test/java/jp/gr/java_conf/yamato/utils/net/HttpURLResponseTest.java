/*
 * Tests for HttpURLResponse: raw header text is parsed into a map whose keys ignore case, and
 * getHttpContent settles the content type, language and charset. Values found in the HTML head win
 * over those given to the constructor, UTF-8 is used when neither gives a charset, and the result
 * survives Java serialization.
 */
package jp.gr.java_conf.yamato.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.List;

import http.HttpContent;

import org.junit.Test;

public class HttpURLResponseTest {
    @Test
    public void headersIgnoreCaseAndTheHtmlHeadResolvesTypeLanguageAndCharset() {
        // The status line has no colon and is not counted as a header, so the map ends up with
        // three keys: Content-Type, Set-Cookie and X-Empty.
        String header = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nSet-Cookie: a=1\r\n"
                + "set-cookie: b=2\r\nX-Empty:\r\n";
        // The body gives the charset three ways: the constructor's UTF-8, the http-equiv meta's
        // ISO-8859-1 and the meta charset's Shift_JIS. The assertions below show that Shift_JIS
        // wins, while the content type comes from the http-equiv meta.
        byte[] body = ("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">"
                + "<meta http-equiv='Content-Language' content='ja'><meta charset=\"Shift_JIS\">"
                + "</head><body>\u00e9</body></html>").getBytes(StandardCharsets.ISO_8859_1);
        HttpURLResponse response = new HttpURLResponse(200, header, body, "text/plain; charset=UTF-8", "en");

        Map<String, List<String>> headers = response.getHeaderFieldsCaseInsensitive();
        // Headers whose names differ only in case are merged into one list, in the order they
        // arrive.
        assertEquals(Arrays.asList("a=1", "b=2"), headers.get("SET-COOKIE"));
        assertEquals(Arrays.asList("text/plain"), headers.get("content-type"));
        // A header with no value is kept, with an empty string as its value.
        assertEquals(Arrays.asList(""), headers.get("x-empty"));
        assertEquals(3, headers.size());

        HttpContent content = response.getHttpContent();
        assertEquals("text/html; charset=ISO-8859-1", content.getContentType());
        assertEquals("ja", content.getContentLanguage());
        assertEquals("Shift_JIS", content.getCharset().name());
    }

    @Test
    public void withoutHtmlValuesTheHttpOnesAndUtf8Stand() {
        HttpURLResponse response = new HttpURLResponse(404, null, null, "text/plain", "en");
        // A null header string gives a null map, not an empty one.
        assertNull(response.getHeaderFieldsCaseInsensitive());
        HttpContent content = response.getHttpContent();
        assertEquals("text/plain", content.getContentType());
        assertEquals("en", content.getContentLanguage());
        assertEquals("UTF-8", content.getCharset().name());
        // A null body gives an empty byte array rather than null.
        assertEquals(0, content.getByte().length);
    }

    @Test
    public void quotedCharsetsApostrophesInTextAndSerializationKeepTheCharset() throws Exception {
        // Quotes around the charset are stripped, and the value ends at the next ';' parameter.
        HttpURLResponse quoted = new HttpURLResponse(200, null, null, "text/html; charset=\"ISO-8859-1\"; x=y", null);
        assertEquals("ISO-8859-1", quoted.getHttpContent().getCharset().name());

        // The apostrophe in the title text must not stop the meta charset after it from being
        // found.
        byte[] page = "<html><head><title>Tom's page</title><meta charset=\"Shift_JIS\"></head></html>"
                .getBytes(StandardCharsets.ISO_8859_1);
        HttpURLResponse response = new HttpURLResponse(200, "Content-Type: text/html", page, "text/html", null);
        assertEquals("Shift_JIS", response.getHttpContent().getCharset().name());

        // A serialized and read-back response still gives the same charset and headers.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(response);
        }
        HttpURLResponse copy = (HttpURLResponse) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Shift_JIS", copy.getHttpContent().getCharset().name());
        assertEquals(Arrays.asList("text/html"), copy.getHeaderFieldsCaseInsensitive().get("content-type"));
    }
}
