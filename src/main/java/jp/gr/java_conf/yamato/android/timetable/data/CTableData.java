/*
 * Stores one timetable: an ordered set of hour rows, a table color, eight color slots, eight
 * extra-character slots and a memo, linked to its data card. Rows are sorted and deduplicated by
 * row number, and next and previous walk that order. Slot indexes run from 0 to 7; others throw
 * ArrayIndexOutOfBoundsException.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

import android.graphics.Color;

import app.data.ArgbColor;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

public class CTableData implements ITableData, Serializable {

	private static final long serialVersionUID = -2378563057058086219L;

	private IDataCard dataCard;

	private TreeSet<IRowData> set;

	private int tableColor;

	private IColorInfo[] itemColors;

	private ICharInfo[] itemExtras;

	private String memo;

	CTableData() {
		this.set = new TreeSet<IRowData>();
		this.tableColor = -56;
		this.itemColors = new IColorInfo[] {
			// 1
			Serializations.createColorInfo(Color.RED, "", "", "", false),
			// 2
			Serializations.createColorInfo(Color.GREEN, "", "", "", false),
			// 3
			Serializations.createColorInfo(Color.BLUE, "", "", "", false),
			// 4
			Serializations.createColorInfo(0xFF808080, "", "", "", false),
			// 5
			Serializations.createColorInfo(Color.YELLOW, "", "", "", false),
			// 6
			Serializations.createColorInfo(Color.CYAN, "", "", "", false),
			// 7
			Serializations.createColorInfo(Color.MAGENTA, "", "", "", false),
			// 8
			Serializations.createColorInfo(0xFF404040, "", "", "", false)
		};
		this.itemExtras = new ICharInfo[] {
			// 1
			Serializations.createCharInfo("A", "", "", false),
			// 2
			Serializations.createCharInfo("B", "", "", false),
			// 3
			Serializations.createCharInfo("C", "", "", false),
			// 4
			Serializations.createCharInfo("D", "", "", false),
			// 5
			Serializations.createCharInfo("E", "", "", false),
			// 6
			Serializations.createCharInfo("F", "", "", false),
			// 7
			Serializations.createCharInfo("G", "", "", false),
			// 8
			Serializations.createCharInfo("H", "", "", false)
		};
		this.memo = "";
	}

	@Override
	public boolean add(IRowData rowData) {
		// The row is linked to this table even when add returns false because a row with the same
		// number is already present.
		rowData.setTableData(this);
		return set.add(rowData);
	}

	@Override
	public IDataCard getDataCard() {
		return dataCard;
	}

	@Override
	public IColorInfo getItemColorInfo(int index) {
		return itemColors[index];
	}

	@Override
	public ICharInfo getItemExtraInfo(int index) {
		return itemExtras[index];
	}

	@Override
	public String getMemo() {
		return memo;
	}

	@Override
	public int getTableColor() {
		return tableColor;
	}

	@Override
	public int getTableColor(int alpha) {
		// Builds a fresh ArgbColor from the stored int and changes only its alpha, so tableColor
		// itself stays as it was.
		ArgbColor dest = new ArgbColor(tableColor);
		dest.setAlpha(alpha);
		return dest.toArgb();
	}

	@Override
	public ArgbColor getTableColorCode() {
		return new ArgbColor(tableColor);
	}

	@Override
	public Iterator<IRowData> iterator() {
		return set.iterator();
	}

	@Override
	public IRowData next(IRowData rowData) {
		// The tail view includes any row equal to rowData; it is copied before removal so removing
		// rowData does not delete it from the table through the view. Example: rows 5, 6, 8 and
		// rowData 6 give {6, 8}, then {8}, so 8 is returned; rowData 7 also gives 8.
		TreeSet<IRowData> tailSet = (TreeSet<IRowData>) set.tailSet(rowData);
		TreeSet<IRowData> nextSet = new TreeSet<IRowData>(tailSet);
		nextSet.remove(rowData);
		if (!nextSet.isEmpty()) {
			return nextSet.first();
		}
		return null;
	}

	@Override
	public IRowData previous(IRowData rowData) {
		// headSet excludes rowData, so with rows 5, 6, 8 and rowData 6 it holds {5} and 5 is
		// returned; for rowData 5 it is empty and null is returned.
		TreeSet<IRowData> headSet = (TreeSet<IRowData>) set.headSet(rowData);
		if (!headSet.isEmpty()) {
			return headSet.last();
		}
		return null;
	}

	@Override
	public boolean remove(IRowData object) {
		return set.remove(object);
	}

	@Override
	public void setDataCard(IDataCard dataCard) {
		this.dataCard = dataCard;
	}

	@Override
	public void setItemColorInfo(int index, IColorInfo colorInfo) {
		itemColors[index] = colorInfo;
	}

	@Override
	public void setItemExtraInfo(int index, ICharInfo charInfo) {
		itemExtras[index] = charInfo;
	}

	@Override
	public void setMemo(String memo) {
		if (memo.length() > 32) {
			this.memo = memo.substring(0, 32);
		} else {
			this.memo = memo;
		}
	}

	@Override
	public void setTableColor(int tableColor) {
		this.tableColor = tableColor;
	}

	@Override
	public int size() {
		return set.size();
	}
}
