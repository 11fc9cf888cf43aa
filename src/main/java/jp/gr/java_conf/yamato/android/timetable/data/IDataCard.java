/*
 * A named card that holds one table data and a link back to its app data; cards are ordered
 * through Comparable.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

public interface IDataCard extends Comparable<IDataCard> {

    /**
     * このデータカードのデータの属性数を増やす。
     */
    void enhanceAttrs();

    IAppData getAppData();

    int getAttrCount();

    String getName();

    ITableData getTableData();

    void setAppData(IAppData appData);

    void setTableData(ITableData tableData);

}
