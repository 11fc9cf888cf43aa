/*
 * One hour row of a timetable: a row number plus a TreeSet of minute texts kept in ascending
 * minute order, with a link to the owning table. Ordering, equality and hash use the row number
 * only.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

public class CRowData implements IRowData, Serializable {

	private static final long serialVersionUID = -6325016243849582702L;

	private TreeSet<IMinutesText> set;

	private final int rowNumber;

	private ITableData tableData;

	CRowData(int rowNumber) {
		this.rowNumber = rowNumber;
		this.set = new TreeSet<IMinutesText>();
	}

	@Override
	public boolean add(IMinutesText text) {
		int minutes = text.getNumber();
		// Accepts only 0 to 59; for example 60 returns false and leaves the text unchanged.
		if (minutes >= 0 && minutes < 60) {
			// Set before insertion, so a duplicate minute, rejected by the TreeSet through
			// compareTo, still points at this row.
			text.setRowData(this);
			return set.add(text);
		}
		return false;
	}

	@Override
	public void clear() {
		set.clear();
	}

	@Override
	public int compareTo(IRowData anotherRowData) {
		if (this.rowNumber > anotherRowData.getRowNumber()) {
			return 1;
		} else if (this.rowNumber < anotherRowData.getRowNumber()) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object another) {
		if (another instanceof CRowData) {
			if (this.rowNumber == ((CRowData) another).rowNumber) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getRowNumber() {
		return rowNumber;
	}

	@Override
	public String getString() {
		return String.valueOf(rowNumber);
	}

	@Override
	public ITableData getTableData() {
		return tableData;
	}

	@Override
	public int hashCode() {
		return rowNumber;
	}

	@Override
	public Iterator<IMinutesText> iterator() {
		return set.iterator();
	}

	@Override
	public boolean remove(Object object) {
		// The TreeSet matches by compareTo, so any text with the same minute number is removed.
		return set.remove(object);
	}

	@Override
	public void setTableData(ITableData tableData) {
		this.tableData = tableData;
	}

	@Override
	public int size() {
		return set.size();
	}

	@Override
	public String toString() {
		return getString();
	}
}
