/*
 * A named data card that links to its owning app data and its table data and carries an attribute
 * count. Ordering, equality and hash all use the name alone.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

import java.io.Serializable;

public class CDataCard implements IDataCard, Serializable {

	private static final long serialVersionUID = 3372722965371297433L;

	private final String name;

	private int attrCount;

	private IAppData appData;

	private ITableData tableData;

	CDataCard(String name) {
		this.name = name;
		// Starts at 4; enhanceAttrs is the only shown code that changes it, setting it to 8.
		this.attrCount = 4;
	}

	@Override
	public int compareTo(IDataCard another) {
		return this.name.compareTo(another.getName());
	}

	@Override
	public void enhanceAttrs() {
		attrCount = 8;
	}

	@Override
	public boolean equals(Object another) {
		if (another instanceof CDataCard) {
			return name.equals(((CDataCard) another).name);
		}
		return false;
	}

	@Override
	public IAppData getAppData() {
		return appData;
	}

	@Override
	public int getAttrCount() {
		return attrCount;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ITableData getTableData() {
		return tableData;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public void setAppData(IAppData appData) {
		this.appData = appData;
	}

	@Override
	public void setTableData(ITableData tableData) {
		// The table is told its owner first, so a null argument throws NullPointerException before
		// the field changes.
		tableData.setDataCard(this);
		this.tableData = tableData;
	}

	@Override
	public String toString() {
		return name;
	}
}
