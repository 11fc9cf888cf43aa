/*
 * Offers a response body both as its raw bytes and as text.
 */
package http;

import java.nio.charset.Charset;

/**
 * The body of an HTTP response with the content type, language and charset resolved for it.
 */
public interface HttpContent {
    byte[] getByte();

    Charset getCharset();

    String getContentLanguage();

    String getContentType();

    String getText();
}
