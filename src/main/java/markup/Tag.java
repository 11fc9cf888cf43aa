/*
 * Parses one markup tag: the constructor drops the first and last characters, joins whitespace
 * around = signs and trims, and nextToken then splits the rest on whitespace outside quotes. The
 * tag name and attribute map are built lazily and share the position cursor, which getTagName and
 * getAttributes reset to the start.
 */
package markup;

import java.util.Collections;
import java.util.Map;

import app.util.CaseInsensitiveMaps;

public class Tag {

	private final String content;
	private TagName tagName;
	private final int contentLength;
	private int position;
	private Map<String,String> attributes;

	/**
	 * Without validation the text is not checked, and a string shorter than two characters makes
	 * substring throw.
	 */
	public Tag(String tag, boolean validate) {
		if (validate == true) {
			if (isTag(tag) == false) {
				throw new IllegalArgumentException("not tag");
			}
		}
		// the surrounding brackets are always dropped
		this.content = tag
				.substring(1, tag.length() - 1)
				.replaceAll("\\s*=\\s*", "=")
				.trim()
				;
		this.contentLength = content.length();
		this.position = 0;
	}
	
	/**
	 * Accepts <a> but not < a> or <>.
	 */
	public static boolean isTag(String candidate) {
		if (candidate.length() < 3 ) { // `<` + tagname + `>`
			return false;
		}
		if (candidate.startsWith("<") == false
				|| candidate.endsWith(">") == false
				|| Character.isWhitespace(candidate.charAt(1))) { 
			return false;
		}
		return true;
	}
	
	private void parseAttributes(Map<String, String> attributeMap) {
		this.position = 0;
		this.tagName = TagName.intern(this.nextToken());
 		while (this.hasMoreTokens()) {
 			// Limit 2 keeps later = signs in the value; one surrounding quote is removed from each
 			// end, so <a href = "x y" checked> maps href to x y and checked to null.
 			String[] keyVal = this.nextToken().split("=", 2);
 			switch (keyVal.length) {
 			case 1:
 				attributeMap.put(keyVal[0], null);
 				break;
 			case 2:
 				keyVal[1] = keyVal[1].replaceFirst("^[\"']", "");
 				keyVal[1] = keyVal[1].replaceFirst("[\"']$", "");
 				attributeMap.put(keyVal[0], keyVal[1]);
 				break;
 			}
 		}
	}
	
	public Map<String, String> getAttributes() {
		if (this.attributes == null) {
			this.parseAttributes(
					this.attributes = CaseInsensitiveMaps.caseInsensitiveMap());
		}
		return Collections.unmodifiableMap(attributes);
	}
	
	public TagName getTagName() {
		if (this.tagName == null) {
			this.position = 0;
			this.tagName = TagName.intern(this.nextToken());
		}
		return this.tagName;
	}

	public boolean hasMoreTokens() {
		return this.position < this.contentLength;
	}

	public String nextToken() {
		if (this.position >= this.contentLength) {
			return null;
		}
		for (int j = this.position; j < this.contentLength; j++) {
			if (Character.isWhitespace(this.content.charAt(j)) == false) {
				this.position = j;
				break;
			}
		}
		char terminator = (char)0;
		int state = 0;
		// Whitespace ends a token only outside quotes, and the cursor moves past it; an unclosed
		// quote makes the rest of the content one token.
		for (int j = this.position; j < this.contentLength; j++) {
			char c = this.content.charAt(j);
			if (state == 0) {
				if (Character.isWhitespace(this.content.charAt(j))) {
					String token = this.content.substring(this.position, j);
					this.position = j + 1;
					return token;
				}
				if (c == '\'' || c == '"') {
					state = 1;
					terminator = c;
				}
			} else {
				if (c == '\'' && terminator == '\'') {
					state = 0;
					terminator = (char)0;
				} else if (c == '"' && terminator == '"') {
					state = 0;
					terminator = (char)0;
				}
			}
		}
		String token = this.content.substring(this.position, this.contentLength);
		this.position = this.contentLength;
		return token;
	}
}
