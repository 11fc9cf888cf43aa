package jp.gr.java_conf.yamato.android.timetable.data;

import java.io.Serializable;

public class CColorInfo implements IColorInfo, Serializable {

	private static final long serialVersionUID = -4079303677596761882L;

	private int color;

	private String colorName;

	private String delimiter;

	private String info;

	private boolean infoEnabled;

	CColorInfo() {
		// Defaults go through the setters, so the same length limits apply as for caller values.
		setColor(0xFF808080);
		setColorName("");
		setDelimiter("");
		setInfo("");
		setInfoEnabled(false);
	}

	CColorInfo(int color, String colorName, String delimiter, String info, boolean infoEnabled) {
		setColor(color);
		setColorName(colorName);
		setDelimiter(delimiter);
		setInfo(info);
		setInfoEnabled(infoEnabled);
	}

	CColorInfo(IColorInfo another) {
		// Copying through the setters applies the 16 and 1 character limits to the source's values
		// again.
		setColor(another.getColor());
		setColorName(another.getColorName());
		setDelimiter(another.getDelimiter());
		setInfo(another.getInfo());
		setInfoEnabled(another.isInfoEnabled());
	}

	/**
	 * 中身を比較して同一と判定します。
	 * @param another ColorInfo
	 * @return boolean
	 */
	public boolean equals(Object another) {
		if (another instanceof CColorInfo) {
			CColorInfo that = (CColorInfo) another;
			// All five fields take part. The strings are never null after construction, as each
			// setter calls length() and a null would throw.
			if (that.color == this.color
					&& that.colorName.equals(this.colorName)
					&& that.delimiter.equals(this.delimiter)
					&& that.info.equals(this.info)
					&& that.infoEnabled == this.infoEnabled) {
				return true;
			}
		}
		return false;
	}

	/**
	 * この色情報の色の値を取得します。
	 * @return int
	 */
	public int getColor() {
		return color;
	}

	/**
	 * この色情報の色名を取得します。
	 * @return String
	 */
	public String getColorName() {
		return colorName;
	}

	/**
	 * この色情報の続きで表示される区切り文字を取得します。<br>
	 * 1文字であることが前提です。<br>
	 * 2文字以上の指定は、1文字に切り詰めています。
	 * @return String
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * この色情報の説明文を取得します。
	 * @return String
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * この色情報はセルに表示するかどうかを取得します。
	 * @return boolean
	 */
	public boolean isInfoEnabled() {
		return infoEnabled;
	}

	/**
	 * 色の情報を登録します。
	 * @param color int
	 * @return IColorInfo this
	 */
	public IColorInfo setColor(int color) {
		// Stored as given, with no alpha or range change.
		this.color = color;
		return this;
	}

	/**
	 * 色名を登録します。<br>
	 * 制限文字数は16文字です。
	 * @param colorName String
	 * @return IColorInfo this
	 */
	public IColorInfo setColorName(String colorName) {
		// A 20-character name keeps its first 16; info follows the same rule.
		if (colorName.length() > 16) {
			this.colorName = colorName.substring(0, 16);
		} else {
			this.colorName = colorName;
		}
		return this;
	}

	/**
	 * 色の情報の後ろに表示する区切り文字を設定します。<br>
	 * 2文字以上の指定は、先頭の1文字に切り詰めます。<br>
	 * 空文字列でも構いません。
	 * @param delimiter String
	 * @return IColorInfo this
	 */
	public IColorInfo setDelimiter(String delimiter) {
		// Only the first character is kept, so ": " becomes ":". The empty string stays as is.
		if (delimiter.length() > 1) {
			this.delimiter = delimiter.substring(0, 1);
		} else {
			this.delimiter = delimiter;
		}
		return this;
	}

	/**
	 * 色名の説明文を登録します。<br>
	 * 制限文字数は16文字です。
	 * @param info String
	 * @return IColorInfo this
	 */
	public IColorInfo setInfo(String info) {
		if (info.length() > 16) {
			this.info = info.substring(0, 16);
		} else {
			this.info = info;
		}
		return this;
	}

	/**
	 * この色情報がセルに表示するかどうかを設定します。
	 * @param enabled boolean
	 * @return IColorInfo this
	 */
	public IColorInfo setInfoEnabled(boolean enabled) {
		this.infoEnabled = enabled;
		return this;
	}
}
