package jp.gr.java_conf.yamato.android.timetable.data;

/**
 * Adds a category to IDataCard; C1DataCard never stores null.
 */
public interface E1DataCard extends IDataCard {

	/**
	 * このデータカードのカテゴリーを取得します。
	 * @return String
	 */
	public String getCategory();

	/**
	 * このデータカードのカテゴリーを記憶します。
	 * @param category String
	 */
	public void setCategory(String category);

}
