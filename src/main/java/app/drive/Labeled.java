/*
 * Anything exposing a text label; onSelection receives arrays of these.
 */
package app.drive;

public interface Labeled {
	String getLabel();
}
