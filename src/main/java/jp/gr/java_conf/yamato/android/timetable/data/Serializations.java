/*
 * Factory methods that create the concrete data classes and return them as interfaces. IXmlReader
 * builds every card, table, row, entry and info object it loads through these methods.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

public class Serializations {

    @Deprecated
    public static IAppData createAppData(String versionId) {
        return new CAppData(versionId);
    }

    /**
     * C1AppData を生成する。
     *
     * @param versionId アプリのバージョンID
     * @return 生成されたインスタンス
     */
    public static IAppData createC1AppData(String versionId) {
        // The inner CAppData receives a fixed literal, and only the wrapping C1AppData receives
        // versionId.
        return new C1AppData(new CAppData("dummy"), versionId);
    }

    /**
     * 指定された名前とカテゴリーで C1DataCard を生成する。
     *
     * @param name データカードの名前
     * @param category カテゴリー
     * @return 生成されたインスタンス
     */
    public static IDataCard createC1DataCard(String name, String category) {
        // The reader passes a null category here, then sets the category later through E1DataCard
        // if a Category element follows.
        return new C1DataCard(new CDataCard(name), category);
    }

    /**
     * The reader fills this no-argument instance field by field from ItemExtra children, so any
     * field missing from the XML keeps its constructor value.
     */
    public static ICharInfo createCharInfo() {
        return new CCharInfo();
    }

    public static ICharInfo createCharInfo(String charString, String delimiter,
                                           String info, boolean infoEnabled) {
        return new CCharInfo(charString, delimiter, info,
                infoEnabled);
    }

    public static ICharInfo createCharInfo(ICharInfo charInfo) {
        return new CCharInfo(charInfo);
    }

    /**
     * Filled the same way from ItemColor children by the reader.
     */
    public static IColorInfo createColorInfo() {
        return new CColorInfo();
    }

    public static IColorInfo createColorInfo(int color, String colorName, String delimiter,
                                             String info, boolean infoEnabled) {
        return new CColorInfo(color, colorName, delimiter,
                info, infoEnabled);
    }

    public static IColorInfo createColorInfo(IColorInfo colorInfo) {
        return new CColorInfo(colorInfo);
    }

    @Deprecated
    public static IDataCard createDataCard(String name) {
        return new CDataCard(name);
    }

    /**
     * The reader passes the parsed num attribute, then sets the color and extra indices on the
     * result.
     */
    public static IMinutesText createMinutesText(int number) {
        return new CMinutesText(number);
    }

    public static IRowData createRowData(int rowNumber) {
        return new CRowData(rowNumber);
    }

    public static ITableData createTableData() {
        return new CTableData();
    }

}
