/*
 * Snapshot of one HTTP response: status code, raw header text and the body wrapped in an
 * HttpURLContent. Header fields are parsed from the raw text on first request and then cached.
 */
package jp.gr.java_conf.yamato.utils.net;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import http.HttpContent;
import http.HttpHeaders;

public class HttpURLResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mResponseCode;
    private final String mHeaderField;
    private Map<String, List<String>> mHeaderFieldsCaseInsensitive;
    private HttpContent mHttpContent;

    public HttpURLResponse(int responseCode,String headerField,byte[] content,String contentType,String contentLanguage){
        mResponseCode = responseCode;
        mHeaderField = headerField;
        // A null body is replaced by an empty array, so getHttpContent never returns null and the
        // content's byte size is 0.
        if(content!=null) {
            mHttpContent = new HttpURLContent(content,contentType,contentLanguage);
        } else {
            mHttpContent = new HttpURLContent(new byte[0],contentType,contentLanguage);
        }
    }

    public String getHeaderField() {
        return  mHeaderField;
    }

    public Map<String, List<String>> getHeaderFieldsCaseInsensitive(){
        // When there is no raw header text this returns null rather than an empty map.
        if(mHeaderField == null){
            return null;
        }
        if(mHeaderFieldsCaseInsensitive == null){
            mHeaderFieldsCaseInsensitive = HttpHeaders.parse(mHeaderField);
        }
        return  mHeaderFieldsCaseInsensitive;
    }

    public HttpContent getHttpContent() {
        return mHttpContent;
    }

    public int getResponseCode(){
        return mResponseCode;
    }
}
