/*
 * Serializable value holding a one-character string, a one-character delimiter, an info text of at
 * most 16 characters and a flag enabling the info. Every constructor goes through the setters, so
 * values built here keep those length limits. equals and hashCode use all four fields.
 */
package jp.gr.java_conf.yamato.android.timetable;

import java.io.Serializable;
import java.util.Objects;

public class CharInfo implements Serializable {

	private static final long serialVersionUID = -6940779543736836706L;
	
	private String character;
	private String delimiter;
	private String info;
	private boolean infoEnabled;
	
	public CharInfo() {
		setChar("A");
		setDelimiter("");
		setInfo("");
		setInfoEnabled(false);
	}
	
	public CharInfo(String character, String delimiter, String info, boolean infoEnabled) {
		setChar(character);
		setDelimiter(delimiter);
		setInfo(info);
		setInfoEnabled(infoEnabled);
	}
	
	public CharInfo(CharInfo another) {
		setChar(another.character);
		setDelimiter(another.delimiter);
		setInfo(another.info);
		setInfoEnabled(another.infoEnabled);
	}
	
	@Override
	public boolean equals(Object that) {
        if (that instanceof CharInfo) {
            CharInfo aThat = (CharInfo) that;
            if (aThat.character.equals(this.character) &&
                    aThat.delimiter.equals(this.delimiter) &&
                    aThat.info.equals(this.info) &&
                    aThat.infoEnabled == this.infoEnabled) {
                return true;
            }
        }
        return false;
    }

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal objects hash alike in sets and maps.
		return Objects.hash(character, delimiter, info, infoEnabled);
	}

	public String getCharString() {
		return character;
	}
	
	public String getDelimiter() {
		return delimiter;
	}
	
	public String getInfo() {
		return info;
	}
	
	public boolean isInfoEnabled() {
		return infoEnabled;
	}
	
	/**
	 * Keeps only the first char, e.g. "AB" becomes "A"; an empty string stays empty, and null
	 * throws NullPointerException from length().
	 */
	public CharInfo setChar(String newValue) {
		character = (newValue.length() > 1) ? newValue.substring(0, 1) : newValue; 
		return this;
	}
	
	public CharInfo setDelimiter(String newValue) {
		// Same one-character rule as setChar, e.g. ", " becomes ",".
		delimiter = (newValue.length() > 1) ? newValue.substring(0, 1) : newValue;
		return this;
	}
	
	public CharInfo setInfo(String newValue) {
		// Keeps the first 16 chars: a 20-char text is cut to 16, and a 10-char text is stored
		// whole.
		info = (newValue.length() > 16) ? newValue.substring(0, 16) : newValue;
		return this;
	}
	
	public CharInfo setInfoEnabled(boolean newValue) {
		infoEnabled = newValue;
		return this;
	}
	
}
