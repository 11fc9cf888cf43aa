package jp.gr.java_conf.yamato.android.timetable.data;

import app.data.ArgbColor;

import java.util.Iterator;

public interface ITableData extends Iterable<IRowData> {

    /**
     * rowData を追加する。
     * @param rowData 追加する rowData
     * @return add に成功した場合、true
     */
    boolean add(IRowData rowData);

    IDataCard getDataCard();

    /**
     * IXmlWriter calls this for every index from 0 to getAttrCount()-1.
     */
    IColorInfo getItemColorInfo(int columnIndex);

    ICharInfo getItemExtraInfo(int columnIndex);

    String getMemo();

    int getTableColor();

    /**
     * 指定された index に対応する背景色を返す。
     * @param index
     * @return 指定された index に対応する背景色
     */
    int getTableColor(int index);

    ArgbColor getTableColorCode();

    /**
     * このテーブルの全 rowData のイテレータを返す。
     * @return このテーブルの全 rowData のイテレータ
     */
    Iterator<IRowData> iterator();

    /**
     * 指定された IRowData の次に存在する IRowData を返す。
     * @param rowData
     * @return 指定された IRowData の次に存在する IRowData
     */
    IRowData next(IRowData rowData);

    /**
     * 指定された IRowData の直前に存在する IRowData を返す。
     * @param rowData
     * @return 指定された IRowData の直前に存在する IRowData
     */
    IRowData previous(IRowData rowData);

    boolean remove(IRowData rowData);

    void setDataCard(IDataCard dataCard);

    /**
     * IXmlReader passes the ItemColor id attribute here, after any enhanceAttrs calls for ids
     * above 4.
     */
    void setItemColorInfo(int id, IColorInfo itemColorInfo);

    void setItemExtraInfo(int id, ICharInfo itemExtraInfo);

    void setMemo(String memo);

    /**
     * このテーブルデータの背景色を tableColor に設定する。
     * @param tableColor 背景色
     */
    void setTableColor(int tableColor);

    int size();

}
