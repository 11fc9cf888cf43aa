package jp.gr.java_conf.yamato.android.timetable.data;

import java.io.Serializable;

public class CCharInfo implements ICharInfo, Serializable {

	private static final long serialVersionUID = -469598664558253842L;

	private String character;

	private String delimiter;

	private String info;

	private boolean infoEnabled;

	CCharInfo() {
		// Defaults go through the setters, so the same length limits apply as for caller values.
		setChar("A");
		setDelimiter("");
		setInfo("");
		setInfoEnabled(false);
	}

	CCharInfo(String character, String delimiter, String info, boolean infoEnabled) {
		setChar(character);
		setDelimiter(delimiter);
		setInfo(info);
		setInfoEnabled(infoEnabled);
	}

	CCharInfo(ICharInfo another) {
		// Copies values through the setters, so the limits are applied again to the source's text.
		setChar(another.getCharString());
		setDelimiter(another.getDelimiter());
		setInfo(another.getInfo());
		setInfoEnabled(another.isInfoEnabled());
	}

	/**
	 * 中身を比較して同一と判定します。
	 * @param another CharInfo
	 * @return boolean
	 */
	public boolean equals(Object another) {
		if (another instanceof CCharInfo) {
			CCharInfo that = (CCharInfo) another;
			// All four fields take part. None is null after construction, because each setter
			// calls length() on its argument and a null would throw.
			if (that.character.equals(this.character)
					&& that.delimiter.equals(this.delimiter)
					&& that.info.equals(this.info)
					&& that.infoEnabled == this.infoEnabled) {
				return true;
			}
		}
		return false;
	}

	/**
	 * この付加情報の文字を取得します。
	 * @return String
	 */
	public String getCharString() {
		return character;
	}

	/**
	 * この付加情報の続きで表示される区切り文字を取得します。<br>
	 * 1文字であることが前提です。<br>
	 * 2文字以上の指定は、1文字に切り詰めています。
	 * @return String
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * この付加情報の説明文を取得します。
	 * @return String
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * この付加情報はセルに表示するかどうかを取得します。
	 * @return boolean
	 */
	public boolean isInfoEnabled() {
		return infoEnabled;
	}

	/**
	 * 付加情報の文字列を設定します。<br>
	 * 1文字であることが前提です。<br>
	 * 2文字以上の指定は、1文字に切り詰めています。
	 * @param character String
	 * @return ICharInfo this
	 */
	public ICharInfo setChar(String character) {
		// "ABC" is stored as "A"; an empty string is kept as is.
		if (character.length() > 1) {
			this.character = character.substring(0, 1);
		} else {
			this.character = character;
		}
		return this;
	}

	/**
	 * 付加情報の後ろに表示する区切り文字を設定します。<br>
	 * 2文字以上の指定は、先頭の1文字に切り詰めます。<br>
	 * 空文字列でも構いません。
	 * @param delimiter String
	 * @return ICharInfo this
	 */
	public ICharInfo setDelimiter(String delimiter) {
		if (delimiter.length() > 1) {
			this.delimiter = delimiter.substring(0, 1);
		} else {
			this.delimiter = delimiter;
		}
		return this;
	}

	/**
	 * 付加情報の説明文を登録します。<br>
	 * 制限文字数は16文字です。
	 * @param info String
	 * @return ICharInfo this
	 */
	public ICharInfo setInfo(String info) {
		// A 20-character text keeps its first 16.
		if (info.length() > 16) {
			this.info = info.substring(0, 16);
		} else {
			this.info = info;
		}
		return this;
	}

	/**
	 * この付加文字情報がセルに表示するかどうかを設定します。
	 * @param enabled boolean
	 * @return ICharInfo this
	 */
	public ICharInfo setInfoEnabled(boolean enabled) {
		this.infoEnabled = enabled;
		return this;
	}
}
