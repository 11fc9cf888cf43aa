/*
 * A numbered, iterable collection of minutes entries linked to its table; rows are comparable, and
 * size and clear act on the entries.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

import java.util.Iterator;

public interface IRowData extends Comparable<IRowData>, Iterable<IMinutesText> {

    boolean add(IMinutesText minutesText);

    void clear();

    int getRowNumber();

    String getString();

    ITableData getTableData();

    Iterator<IMinutesText> iterator();

    boolean remove(Object object);

    void setTableData(ITableData tableData);

    int size();

}
