package jp.gr.java_conf.yamato.android.timetable;

import android.graphics.Color;

import app.data.ArgbColor;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * 1時間単位の時刻表データを保持するクラスです。
 */
public class TableData implements Serializable, Iterable<RowData> {

	private static final long serialVersionUID = 1;

	/**
	 * このデータが保持されている{@link DataCard}です。
	 */
	private DataCard dataCard;

	/**
	 * TreeSet {@link RowData}を保持します。
	 */
	private TreeSet<RowData> set;

	/**
	 * int テーブルの背景色です。
	 */
	private int tableColor;

	/**
	 * 色情報の配列です。
	 */
	private ColorInfo[] itemColors;

	/**
	 * 付加情報の配列です。
	 */
	private CharInfo[] itemExtras;

	/**
	 * 時刻表のメモです。
	 */
	private String memo;

	public TableData() {
		this.set = new TreeSet<RowData>();
		// Four color and four extra entries are created, so valid indices here are 0 to 3.
		this.tableColor = Color.RED;
		this.itemColors = new ColorInfo[] {
				new ColorInfo(Color.RED, "", "", "", false),
				new ColorInfo(Color.GREEN, "", "", "", false),
				new ColorInfo(Color.BLUE, "", "", "", false),
				new ColorInfo(0xFF808080, "", "", "", false)
		};
		this.itemExtras = new CharInfo[] {
				new CharInfo("A", "", "", false),
				new CharInfo("B", "", "", false),
				new CharInfo("C", "", "", false),
				new CharInfo("D", "", "", false)
		};
		this.memo = "";
	}

	/**
	 * 追加時は{@link RowData#setTableData(TableData)}を使用して、
	 * 所属するテーブルを自動的に設定します。
	 * @param s RowData
	 * @return boolean
	 */
	public boolean add(RowData s) {
		// The back-link is set before insertion. A row whose number is already present still
		// points here, while add returns false and the old row stays.
		s.setTableData(this);
		return set.add(s);
	}

	/**
	 * このテーブルを保持している DataCard を取得します。
	 * @return DataCard
	 */
	public DataCard getDataCard() {
		return dataCard;
	}

	/**
	 * 指定されたインデックスの位置の {@link ColorInfo} を返します。
	 * @param index int
	 * @return ColorInfo
	 */
	public ColorInfo getItemColorInfo(int index) {
		// There is no range check. An index outside 0 to 3, including the -1 that MinutesText uses
		// for no color, throws ArrayIndexOutOfBoundsException.
		return itemColors[index];
	}

	/**
	 * 指定されたインデックスの位置の {@link CharInfo} を返します。
	 * @param index int
	 * @return CharInfo
	 */
	public CharInfo getItemExtraInfo(int index) {
		return itemExtras[index];
	}

	/**
	 * 時刻表のメモを取得します。<br>
	 * null を返すことはありません。
	 * @return String
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * テーブルの色を返します。
	 * @return int
	 */
	public int getTableColor() {
		return tableColor;
	}

	/**
	 * テーブルの色を返します。
	 * @param alpha 透過値
	 * @return int
	 */
	public int getTableColor(int alpha) {
		// A new ArgbColor is built on each call, so the stored table color keeps its own alpha.
		ArgbColor dest = new ArgbColor(tableColor);
		dest.setAlpha(alpha);
		return dest.toArgb();
	}

	/**
	 * テーブルの色を返します。
	 * @return ArgbColor
	 */
	public ArgbColor getTableColorCode() {
		return new ArgbColor(tableColor);
	}

	/**
	 * この時刻表の RowData の Iterator を返します。<br>
	 * 昇順イテレーターです。
	 * @return Iterator<RowData>
	 */
	public Iterator<RowData> iterator() {
		return set.iterator();
	}

	/**
	 * 引数 rowData の次の {@link RowData} を返します。
	 * @param rowData RowData
	 * @return RowData 次の行がない場合は null
	 */
	public RowData next(RowData rowData) {
		// tailSet includes rowData itself when present, so it is copied and removed from the copy.
		// Removing from the view would delete the row from this table.
		TreeSet<RowData> tailSet = (TreeSet<RowData>) set.tailSet(rowData);
		TreeSet<RowData> nextSet = new TreeSet<RowData>(tailSet);
		nextSet.remove(rowData);
		// If rowData is not in the table, the result is the first row with a larger number.
		if (!nextSet.isEmpty()) {
			return nextSet.first();
		}
		return null;
	}

	/**
	 * 引数 rowData の前の {@link RowData} を返します。
	 * @param rowData RowData
	 * @return RowData 前の行がない場合は null
	 */
	public RowData previous(RowData rowData) {
		// headSet excludes rowData, so last is the nearest smaller row number.
		TreeSet<RowData> headSet = (TreeSet<RowData>) set.headSet(rowData);
		if (!headSet.isEmpty()) {
			return headSet.last();
		}
		return null;
	}

	/**
	 * 指定された行をこのテーブルから削除します。
	 * @param object RowData
	 * @return boolean
	 */
	public boolean remove(RowData object) {
		return set.remove(object);
	}

	/**
	 * このテーブルを保持している DataCard を登録します。
	 * @param dataCard DataCard
	 */
	public void setDataCard(DataCard dataCard) {
		this.dataCard = dataCard;
	}

	/**
	 * 指定されたインデックスの位置に {@link ColorInfo} を上書きします。
	 * @param index int
	 * @param colorInfo ColorInfo
	 */
	public void setItemColorInfo(int index, ColorInfo colorInfo) {
		itemColors[index] = colorInfo;
	}

	/**
	 * 指定されたインデックスの位置に {@link CharInfo} を上書きします。
	 * @param index int
	 * @param charInfo CharInfo
	 */
	public void setItemExtraInfo(int index, CharInfo charInfo) {
		itemExtras[index] = charInfo;
	}

	/**
	 * 時刻表のメモを記憶します。<br>
	 * 文字数制限は32文字です。<br>
	 * 32文字を超える場合は、32文字分だけ格納します。<br>
	 * null は非推奨です。
	 * @param memo String
	 */
	public void setMemo(String memo) {
		// A 40-character memo keeps its first 32; null throws NullPointerException.
		if (memo.length() > 32) {
			this.memo = memo.substring(0, 32);
		} else {
			this.memo = memo;
		}
	}

	/**
	 * テーブルの色を記憶します。
	 * @param tableColor int
	 */
	public void setTableColor(int tableColor) {
		this.tableColor = tableColor;
	}

	/**
	 * この時刻表のデータの個数を返します。
	 * @return int
	 */
	public int size() {
		return set.size();
	}
}
