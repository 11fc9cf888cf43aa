package jp.gr.java_conf.yamato.android.timetable;

import java.io.Serializable;

/**
 * 分文字列を格納するためのクラスです。
 */
public class MinutesText implements Comparable<MinutesText>, Serializable {

	private static final long serialVersionUID = 1;

	/**
	 * String 数値の文字列表現です。
	 */
	private String string;

	/**
	 * int ここで与えられる数値は分として扱われます。
	 */
	private final int number;

	/**
	 * {@link RowData} この文字列が所属する行です。
	 */
	private RowData rowData;

	/**
	 * 色の種類です。
	 */
	private int colorIndex;

	private int extraIndex;

	/**
	 * コンストラクタです。<br>
	 * ここで指定される番号が、分と見なされます。
	 * @param number int
	 */
	public MinutesText(int number) {
		this.number = number;
		// The unpadded text is kept here; getString adds the leading zero on each call.
		this.string = String.valueOf(number);
		// -1 in both indices means no color and no extra. Passing -1 to TableData.getItemColorInfo
		// would throw, so check for a negative index first.
		this.colorIndex = -1;
		this.extraIndex = -1;
	}

	/**
	 * この文字列と他の文字列との間で順序を比較します。
	 * @param another MinutesText this を基準に比較します。
	 * @return int
	 */
	public int compareTo(MinutesText another) {
		// Orders by minute number only, the same field equals uses, so a TreeSet treats two texts
		// with one minute as duplicates.
		if (this.number > another.number) {
			return 1;
		} else if (this.number < another.number) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object another) {
		if (another instanceof MinutesText) {
			if (this.number == ((MinutesText) another).number) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 文字表現の色の種類を返します。<br>
	 * @return int マイナス1が指定されている場合、色の指定はありません。
	 */
	public int getColorIndex() {
		return colorIndex;
	}

	/**
	 * この文字の付加情報の種類の番号です。
	 * @return int
	 */
	public int getExtraIndex() {
		return extraIndex;
	}

	/**
	 * この文字が表現する値を返します。<br>
	 * @return int
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * この文字列が所属する行を返します。
	 * @return RowData
	 */
	public RowData getRowData() {
		return rowData;
	}

	/**
	 * この文字列の実際の文字を返します。<br>
	 * 2桁未満の場合、0で始まります。
	 * @return String
	 */
	public String getString() {
		// Only one-character text is padded: 5 gives "05", 12 stays "12", and -5 stays "-5".
		if (string.length() == 1) {
			return "0" + string;
		}
		return string;
	}

	/**
	 * Equal numbers give equal hashes, matching equals.
	 */
	@Override
	public int hashCode() {
		return number;
	}

	/**
	 * 文字に色を付けます。
	 * @param index int 色情報のインデックスです。<br>
	 * TableData.getItemColorInfo(index).getColor()
	 * で色情報を取得することが出来ます。<br>
	 * マイナス値のインデックスは色の指定なしを意味します。<br>
	 * @return MinutesText this を返します。
	 */
	public MinutesText setColorIndex(int index) {
		this.colorIndex = index;
		return this;
	}

	/**
	 * 文字に付加情報を指定します。<br>
	 * 指定する番号は{@link TableData}で管理されています。
	 * @param index int 付加情報のインデックスです。
	 * @return MinutesText this を返します。
	 */
	public MinutesText setExtraIndex(int index) {
		this.extraIndex = index;
		return this;
	}

	/**
	 * この文字列の所属を確定します。
	 * @param rowData RowData 所属する RowData
	 */
	public void setRowData(RowData rowData) {
		this.rowData = rowData;
	}

	/**
	 * この文字列の実際の文字を返します。<br>
	 * 2桁未満の場合、0で始まります。
	 * @return String
	 */
	@Override
	public String toString() {
		return getString();
	}
}
