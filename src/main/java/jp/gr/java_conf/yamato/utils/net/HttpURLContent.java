/*
 * Holds an HTTP response body as bytes and works out its content type, language and charset from
 * both the HTTP headers and the page's own meta tags. The constructor stores the bytes and takes
 * Content-Type and Content-Language from meta http-equiv tags when present, otherwise from the
 * HTTP values. It then sets the charset, first from the chosen content type and then from any meta
 * charset tag, so the later one wins. The HtmlHeadExtractor is built on first use and shared by
 * the meta lookups. Text is decoded on demand with the resolved charset, or UTF-8 if none was
 * found.
 */
package jp.gr.java_conf.yamato.utils.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import http.HttpContent;
import markup.Tag;

public class HttpURLContent implements HttpContent, Serializable {

    private static final long serialVersionUID = -9142929024241261198L;
    private byte[] mByteData;
    private Map<String, String> mHttpEquivMapCaseInsensitive;
    private String mText;
    private String mContentTypeInHttp;
    private String mContentType;
    private String mContentTypeInHtml;
    private String mContentLanguage;
    private String mContentLanguageInHttp;
    private String mContentLanguageInHtml;
    // Charset, Tag and HtmlHeadExtractor are not serializable: they are found again from the
    // bytes after reading (readObject).
    private transient Charset mCharset;
    private transient List<Tag> mMetaTagList;

    private transient HtmlHeadExtractor mHtmlHeadExtractor;

    /**
     * Returns the first capture group of the first match, or null when nothing matches, so the
     * regex must define group 1.
     */
    private String extractFirst(String s,String regex){
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(s);
        if(matcher.find()){
            return matcher.group(1);
        }else {
            return null;
        }
    }

    private HtmlHeadExtractor getHtmlHeadExtractor(){
        if(mHtmlHeadExtractor == null){
            mHtmlHeadExtractor = new HtmlHeadExtractor(mByteData);
        }
        return mHtmlHeadExtractor;
    }

    private Map<String, String> getHttpEquivMapCaseInsensitive(){
        if(mHttpEquivMapCaseInsensitive == null){
            mHttpEquivMapCaseInsensitive = getHtmlHeadExtractor().getHttpEquivMap();
        }
        return mHttpEquivMapCaseInsensitive;
    }

    private List<Tag> getMetaTagList(){
        if(mMetaTagList == null){
            mMetaTagList = getHtmlHeadExtractor().getMetaTags();
        }
        return mMetaTagList;
    }

    /**
     * Runs after resolveCharsetHttpEquiv, so a meta charset overrides the content-type one; if
     * there are several, the last valid one is kept.
     */
    private void resolveCharsetHtml5(){
        for(Tag tag:getMetaTagList()){
            Map<String, String> attr = tag.getAttributes();
            if(attr.containsKey("charset")) {
                try {
                    // <meta charset="...">
                    mCharset = Charset.forName(attr.get("charset"));
                } catch (Exception e) {
                    // An unknown or illegal name only prints the trace and leaves mCharset as it
                    // was.
                    e.printStackTrace();
                }
            }
        }
    }

    private void resolveCharsetHttpEquiv(){
        if(mContentType!=null){
            // Capture leaves out quotes and stops at whitespace or ';', e.g. "text/html;
            // charset=\"UTF-8\"; x" gives "UTF-8". Matching ignores case.
            String charset = extractFirst(mContentType, "(?i)charset\\s*=\\s*\"?([^\\s;\"]+)");
            if (charset != null) {
                try {
                    mCharset = Charset.forName(charset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void resolveContentAttrs(String contentTypeInHttp,String contentLanguageInHttp){
        mContentTypeInHttp = contentTypeInHttp;
        mContentTypeInHtml = getHttpEquivMapCaseInsensitive().get("Content-Type");
        // The HTML value takes precedence: a header of "text/html" with a meta value of
        // "text/html; charset=Shift_JIS" gives the meta value.
        mContentType = mContentTypeInHtml == null ? mContentTypeInHttp : mContentTypeInHtml;

        mContentLanguageInHttp = contentLanguageInHttp;
        mContentLanguageInHtml = getHttpEquivMapCaseInsensitive().get("Content-Language");
        mContentLanguage = mContentLanguageInHtml == null ? mContentLanguageInHttp : mContentLanguageInHtml;
    }

    public HttpURLContent(byte[] data,String contentTypeInHttp,String contentLanguageInHttp){
        mByteData = data;
        resolveContentAttrs(contentTypeInHttp,contentLanguageInHttp);
        resolveCharsetHttpEquiv();
        // Order matters: resolveCharsetHttpEquiv needs mContentType from resolveContentAttrs, and
        // resolveCharsetHtml5 must run second for its value to win.
        resolveCharsetHtml5();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The transient mCharset comes back null, so it is resolved again from the stored content
        // type and from a fresh parse of the bytes, in the same order as in the constructor.
        resolveCharsetHttpEquiv();
        resolveCharsetHtml5();
    }

    public byte[] getByte() {
        return mByteData;
    }

    public int getByteSize() {
        return mByteData.length;
    }

    public Charset getCharset(){
        if(mCharset!=null){
            return mCharset;
        } else {
            // Fallback when neither source named a usable charset.
            return Charset.forName("UTF-8");
        }
    }

    public String getCharsetName(){
        return getCharset().name();
    }

    public String getContentLanguage(){
        return  mContentLanguage;
    }

    public String getContentLanguageInHtml(){
        return  mContentLanguageInHtml;
    }

    public String getContentLanguageInHttp(){
        return  mContentLanguageInHttp;
    }

    public String getContentType(){
        return mContentType;
    }

    public String getContentTypeInHtml(){
        return mContentTypeInHtml;
    }

    public String getContentTypeInHttp(){
        return mContentTypeInHttp;
    }

    /**
     * Decoded once and cached; mCharset is set only when the object is built or read, so the
     * cached text stays consistent with it.
     */
    public String getText() {
        if(mText == null){
            mText = new String(mByteData,getCharset());
        }
        return mText;
    }
}
