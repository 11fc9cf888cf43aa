/*
 * Reports a parse failure together with a tag name that the catcher reads back through getTagName.
 */
package jp.gr.java_conf.yamato.utils.dom.html.visitor;

import markup.TagName;

public class ParseException extends Exception {

	private static final long serialVersionUID = -3200180059089899777L;
	/**
	 * Not final, yet only the constructor assigns it.
	 */
	private TagName tagName;
	
	/**
	 * The tag name is stored as given, null included, and returned unchanged by getTagName.
	 */
	public ParseException(String message,TagName tagName) {
		super(message);
		this.tagName = tagName;
	}
	
	public TagName getTagName() {
		return this.tagName;
	}
}
