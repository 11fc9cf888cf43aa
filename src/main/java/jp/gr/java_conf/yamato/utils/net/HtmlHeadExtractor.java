/*
 * Scans the start of an HTML byte array for tags and exposes its meta tags and http-equiv values.
 * The constructor runs parseTags once, which reads the bytes one by one as chars and collects the
 * text from '<' to '>' in a buffer. That text is kept as a Tag when Tag.isTag accepts it. Meta
 * tags and the http-equiv map are filtered from that list on first request, then cached, and both
 * are handed out as unmodifiable views.
 */
package jp.gr.java_conf.yamato.utils.net;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import markup.Tag;
import markup.TagName;
import app.util.CaseInsensitiveMaps;

public class HtmlHeadExtractor {
    private boolean inSingleQuote = false;
    private boolean inDoubleQuote = false;
    private boolean inTag = false;
    private byte[] data;
    private List<Tag> allTags;
    private List<Tag> metaTags;
    private Map<String, String> httpEquivMap;

    // returns true while inside a quoted section
    private boolean trackQuotes(char c){
        // A single quote inside double quotes is literal, and likewise the other way round.
        if ((c == '\'') && !inDoubleQuote) {
            inSingleQuote = !inSingleQuote;
        }
        if((c=='\"') && !inSingleQuote){
            inDoubleQuote = !inDoubleQuote;
        }
        return inSingleQuote | inDoubleQuote;
    }

    private void parseTags(){
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        StringBuilder sb = new StringBuilder();
        // Only the first 1024 bytes are read: tags that begin later are not seen, and a tag cut
        // off at that point is dropped.
        int len= 1024;
        allTags = new ArrayList<Tag>();
        for (int i = 0; i < len; i++) {
            int d = is.read();
            if(d==-1){
                // EOF
                break;
            }
            // Each byte becomes one char, so a multibyte character is split; only ASCII markup is
            // matched reliably.
            char c = (char) d;
            // quote: tracked only inside a tag, so an apostrophe in text between tags is plain text
            if(inTag && trackQuotes(c)){
                // Quoted text inside a tag is kept and skips the '<'/'>' checks, so a '>' within
                // an attribute value does not end the tag.
            }else {
                if(!inTag){
                    // cannot nest
                    // find open tag
                    if(c=='<'){
                        sb.append(c);
                        inTag = true;
                    }
                    // Text outside tags is discarded.
                    continue;
                }else{
                    // find close tag
                    if(c=='>'){
                        sb.append(c);
                        String str = sb.toString();
                        inTag = false;
                        if(Tag.isTag(str)){
                            allTags.add(new Tag(str,false));
                        }
                        // The buffer is cleared for the next tag whether or not the text was
                        // accepted.
                        sb.delete(0,sb.length());
                        continue;
                    }
                }
            }
            sb.append(c);
        }
    }

    private void fillHttpEquiv(Map<String, String> map){
        for(Tag meta:getMetaTags()){
            Map<String, String> attr = meta.getAttributes();
            if(attr.containsKey("http-equiv") && attr.containsKey("content")){
                // If two meta tags give the same http-equiv name, the later one wins.
                map.put(attr.get("http-equiv"),attr.get("content"));
            }
        }
    }

    HtmlHeadExtractor(byte[] data){
        this.data = data;
        parseTags();
    }

    public Map<String, String> getHttpEquivMap(){
        if(httpEquivMap == null){
            httpEquivMap = CaseInsensitiveMaps.caseInsensitiveMap();
            fillHttpEquiv(httpEquivMap);
        }
        return Collections.unmodifiableMap(httpEquivMap);
    }

    public java.util.List<Tag> getMetaTags(){
        if(metaTags==null){
            metaTags = new ArrayList<Tag>();
            for(Tag tag:allTags){
                if(tag.getTagName().equals(TagName.intern("meta"))){
                    metaTags.add(tag);
                }
            }
        }
        return Collections.unmodifiableList(metaTags);
    }
}
