package jp.gr.java_conf.yamato.android.timetable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * 行のデータを格納するためのクラスです。
 */
public class RowData implements Comparable<RowData>, Serializable, Iterable<MinutesText> {

	private static final long serialVersionUID = 1L;

	/**
	 * TreeSet {@link MinutesText}を格納します。
	 */
	private TreeSet<MinutesText> set;

	/**
	 * int 1時間をこの行で表現する時の番号です。
	 */
	private final int rowNumber;

	/**
	 * {@link TableData} この行が所属する TableData です。
	 */
	private TableData tableData;

	/**
	 * コンストラクタです。<br>
	 * 文字列の管理は RowData で行います。
	 * @param rowNumber int この行の行番号です。
	 */
	public RowData(int rowNumber) {
		this.rowNumber = rowNumber;
		this.set = new TreeSet<MinutesText>();
	}

	/**
	 * 追加時は{@link MinutesText#setRowData(RowData)}を使用して、
	 * 所属する行を自動的に設定します。<br>
	 * 0～59 の範囲外の値は追加しません。
	 * @param m MinutesText
	 * @return boolean
	 */
	public boolean add(MinutesText m) {
		int minutes = m.getNumber();
		// Only 0 to 59 are stored; 60 or -1 return false and leave the text's row unset.
		if (minutes >= 0 && minutes < 60) {
			// The row is set before the insert. A minute already present is still linked here,
			// even though add returns false and the set keeps the old text.
			m.setRowData(this);
			return set.add(m);
		}
		return false;
	}

	/**
	 * この行のデータをすべて消去します。
	 */
	public void clear() {
		set.clear();
	}

	/**
	 * 行番号を基準に比較します。
	 */
	public int compareTo(RowData another) {
		// Rows sort and compare equal by row number alone, so TableData holds at most one row per
		// number.
		if (this.rowNumber > another.rowNumber) {
			return 1;
		} else if (this.rowNumber < another.rowNumber) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object another) {
		if (another instanceof RowData) {
			if (this.rowNumber == ((RowData) another).rowNumber) {
				return true;
			}
		}
		return false;
	}

	/**
	 * この行が持つ行番号を返します。
	 * @return int
	 */
	public int getRowNumber() {
		return rowNumber;
	}

	/**
	 * 行番号の文字列表現を取得します。
	 * @return String
	 */
	public String getString() {
		return String.valueOf(rowNumber);
	}

	/**
	 * この行が所属する TableData を返します。
	 * @return TableData
	 */
	public TableData getTableData() {
		return tableData;
	}

	@Override
	public int hashCode() {
		return rowNumber;
	}

	/**
	 * この行の MinutesText の Iterator を返します。<br>
	 * 昇順イテレーターです。
	 * @return Iterator<MinutesText>
	 */
	public Iterator<MinutesText> iterator() {
		return set.iterator();
	}

	/**
	 * 指定された要素をこの行から削除します。
	 * @param object Object
	 * @return boolean
	 */
	public boolean remove(Object object) {
		// Matching is by minute number through compareTo, not by identity.
		return set.remove(object);
	}

	/**
	 * この行が所属する TableData を登録します。
	 * @param tableData TableData
	 */
	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	/**
	 * この行のデータの個数を返します。<br>
	 * @return int
	 */
	public int size() {
		return set.size();
	}

	/**
	 * 行番号の文字列表現を取得します。
	 * @return String
	 */
	@Override
	public String toString() {
		return getString();
	}
}
