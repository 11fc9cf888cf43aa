/*
 * Wraps a CDataCard, forwarding its name, ordering, attribute count and links, and adds a category
 * string that is stored only in the wrapper.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

import java.io.Serializable;

public class C1DataCard implements E1DataCard, Serializable {

	private static final long serialVersionUID = 6170003408643441605L;

	private CDataCard mInner;

	private String mCategory;

	public C1DataCard(CDataCard inner, String category) {
		mInner = inner;
		// Going through the setter means a null category is stored as the empty string from the
		// start, so getCategory never returns null.
		setCategory(category);
	}

	@Override
	public int compareTo(IDataCard another) {
		return mInner.compareTo(another);
	}

	@Override
	public void enhanceAttrs() {
		mInner.enhanceAttrs();
	}

	@Override
	public IAppData getAppData() {
		return mInner.getAppData();
	}

	@Override
	public int getAttrCount() {
		return mInner.getAttrCount();
	}

	@Override
	public String getName() {
		return mInner.getName();
	}

	@Override
	public ITableData getTableData() {
		return mInner.getTableData();
	}

	@Override
	public void setAppData(IAppData appData) {
		mInner.setAppData(appData);
	}

	@Override
	public String getCategory() {
		return mCategory;
	}

	@Override
	public void setCategory(String category) {
		mCategory = category != null ? category : "";
	}

	@Override
	public void setTableData(ITableData tableData) {
		// The inner card registers itself, not this wrapper, as the table's data card.
		mInner.setTableData(tableData);
	}
}
