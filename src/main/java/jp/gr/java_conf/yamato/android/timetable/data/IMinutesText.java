/*
 * One numbered entry of a row, carrying color and extra indices and a link to its row; entries are
 * comparable with each other.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

public interface IMinutesText extends Comparable<IMinutesText> {

    int getColorIndex();

    int getExtraIndex();

    int getNumber();

    IRowData getRowData();

    String getString();

    IMinutesText setColorIndex(int colorIndex);

    IMinutesText setExtraIndex(int extraIndex);

    void setRowData(IRowData rowData);
}
