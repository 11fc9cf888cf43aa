/*
 * Serializable value pairing an int color with a name and an info text of at most 16 characters
 * each, a one-character delimiter and an info flag. The constructors, the copy constructor
 * included, route through the setters, so truncation applies to every value built here. equals and
 * hashCode compare all five fields.
 */
package jp.gr.java_conf.yamato.android.timetable;

import java.io.Serializable;
import java.util.Objects;

public class ColorInfo implements Serializable {

	private static final long serialVersionUID = -846141146655354309L;
	
	private int color;
	private String colorName;
	private String delimiter;
	private String info;
	private boolean infoEnabled;

	public ColorInfo() {
		setColor(0xFF808080);
		setColorName("");
		setDelimiter("");
		setInfo("");
		setInfoEnabled(false);
	}

	public ColorInfo(int color, String colorName, String delimiter, String info, boolean infoEnabled) {
		setColor(color);
		setColorName(colorName);
		setDelimiter(delimiter);
		setInfo(info);
		setInfoEnabled(infoEnabled);
	}

	public ColorInfo(ColorInfo another) {
		setColor(another.color);
		setColorName(another.colorName);
		setDelimiter(another.delimiter);
		setInfo(another.info);
		setInfoEnabled(another.infoEnabled);
	}
	
	@Override
	public boolean equals(Object that) {
        if (that instanceof ColorInfo) {
            ColorInfo aThat = (ColorInfo) that;
            // The color is compared by value and the strings with equals. The string setters throw
            // on null, so fields set through them are never null here.
            if (aThat.color == this.color &&
            		aThat.colorName.equals(this.colorName) &&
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
		return Objects.hash(color, colorName, delimiter, info, infoEnabled);
	}

	public int getColor() {
		return color;
	}
	
	public String getColorName() {
		return colorName;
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
	 * Stored as given, with no range check, unlike the string setters.
	 */
	public ColorInfo setColor(int newValue) {
		color = newValue;
		return this;
	}

	public ColorInfo setColorName(String newValue) {
		// Example: a 20-character name keeps its first 16; null throws from length().
		colorName = (newValue.length() > 16) ? newValue.substring(0, 16) : newValue;
		return this;
	}
	
	public ColorInfo setDelimiter(String newValue) {
		// Keeps only the first character, e.g. ", " becomes ",".
		delimiter = (newValue.length() > 1) ? newValue.substring(0, 1) : newValue;
		return this;
	}
	
	public ColorInfo setInfo(String newValue) {
		info = (newValue.length() > 16) ? newValue.substring(0, 16) : newValue;
		return this;
	}
	
	public ColorInfo setInfoEnabled(boolean newValue) {
		infoEnabled = newValue;
		return this;
	}
	
}
