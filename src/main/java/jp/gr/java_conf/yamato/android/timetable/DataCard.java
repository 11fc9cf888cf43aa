/*
 * Named, serializable card that holds one TableData and a back-link to the AppData it belongs to.
 * Equality, ordering and hash all depend on the name alone, which is final.
 */
package jp.gr.java_conf.yamato.android.timetable;

import java.io.Serializable;

public class DataCard implements Comparable<DataCard>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final String name;

	private AppData appData;
	private TableData tableData;

	public DataCard(String name) {
		super();
		
		this.name = name;
		tableData = new TableData();
	}

	@Override
	public int compareTo(DataCard that) {
		return name.compareTo(that.name);
	}

	@Override
	public boolean equals(Object that) {
        if (that instanceof DataCard) {
            DataCard aThat = (DataCard) that;
            // Only the name counts, so two cards with the same name are equal whatever their table
            // data.
            return name.equals(aThat.name);
        }
        return false;
    }

	public AppData getAppData() {
		return appData;
	}

	public String getName() {
		return name;
	}

	public TableData getTableData() {
		return tableData;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public void setAppData(AppData appData) {
		this.appData = appData;
	}

	/**
	 * Links the new table to this card before storing it. The constructor does not make such a
	 * call for the default table it creates.
	 */
	public void setTableData(TableData tableData) {
		tableData.setDataCard(this);
		this.tableData = tableData;
	}

	@Override
	public String toString() {
		return name;
	}

}
