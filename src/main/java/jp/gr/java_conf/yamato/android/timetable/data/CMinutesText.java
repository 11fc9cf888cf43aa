/*
 * One departure minute with optional color and extra-info indexes and a link back to its row.
 * Order, equality and hash use only the number, so two texts with the same minute but different
 * colors count as the same entry.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

import java.io.Serializable;

public class CMinutesText implements IMinutesText, Serializable {

	private static final long serialVersionUID = 7809691406097597811L;

	private String string;

	private final int number;

	private IRowData rowData;

	private int colorIndex;

	private int extraIndex;

	CMinutesText(int number) {
		this.number = number;
		this.string = String.valueOf(number);
		// -1 in either index means none is set.
		this.colorIndex = -1;
		this.extraIndex = -1;
	}

	@Override
	public int compareTo(IMinutesText anotherMinutesText) {
		if (this.number > anotherMinutesText.getNumber()) {
			return 1;
		} else if (this.number < anotherMinutesText.getNumber()) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object another) {
		if (another instanceof CMinutesText) {
			if (this.number == ((CMinutesText) another).number) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getColorIndex() {
		return colorIndex;
	}

	@Override
	public int getExtraIndex() {
		return extraIndex;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public IRowData getRowData() {
		return rowData;
	}

	@Override
	public String getString() {
		// Single-character strings get a leading zero: 7 becomes "07", while 42 stays "42".
		if (string.length() == 1) {
			return "0" + string;
		}
		return string;
	}

	@Override
	public int hashCode() {
		return number;
	}

	@Override
	public IMinutesText setColorIndex(int index) {
		this.colorIndex = index;
		return this;
	}

	@Override
	public IMinutesText setExtraIndex(int index) {
		this.extraIndex = index;
		return this;
	}

	@Override
	public void setRowData(IRowData rowData) {
		this.rowData = rowData;
	}

	@Override
	public String toString() {
		return getString();
	}
}
