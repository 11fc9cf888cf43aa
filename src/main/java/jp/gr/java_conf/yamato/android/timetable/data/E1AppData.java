package jp.gr.java_conf.yamato.android.timetable.data;

/**
 * Adds a writable version id on top of IAppData.
 */
public interface E1AppData extends IAppData {

	/**
	 * このアプリデータのバージョンを記憶します。
	 * @param versionId String
	 */
	public void setVersionId(String versionId);
}
