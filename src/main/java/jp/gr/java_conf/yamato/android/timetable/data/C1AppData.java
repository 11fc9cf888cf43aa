/*
 * Wraps a CAppData and forwards every data-card and preferred-color call to it, while keeping its
 * own changeable version string instead of the inner object's fixed one. Cards added through this
 * wrapper are attached by the inner object, so their app-data link points to the CAppData, not to
 * this wrapper.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class C1AppData implements E1AppData, Serializable {

	private static final long serialVersionUID = -4133912241091458449L;

	private CAppData mInner;

	/**
	 * Read and written only here; getVersionId never consults the inner object's version.
	 */
	private String mVersionId;

	public C1AppData(CAppData inner, String versionId) {
		mInner = inner;
		mVersionId = versionId;
	}

	@Override
	public boolean addDataCard(IDataCard dataCard) {
		return mInner.addDataCard(dataCard);
	}

	@Override
	public IDataCard getDataCard(String name) {
		return mInner.getDataCard(name);
	}

	@Override
	public List<String> getNamesOfDataCard() {
		return mInner.getNamesOfDataCard();
	}

	@Override
	public List<Integer> getPrefTableColors() {
		return mInner.getPrefTableColors();
	}

	@Override
	public List<Integer> getPrefTextColors() {
		return mInner.getPrefTextColors();
	}

	@Override
	public String getVersionId() {
		return mVersionId;
	}

	@Override
	public Iterator<IDataCard> iteratorOfDataCards() {
		return mInner.iteratorOfDataCards();
	}

	@Override
	public boolean removeDataCard(String dataCardName) {
		return mInner.removeDataCard(dataCardName);
	}

	@Override
	public boolean removeDataCard(IDataCard dataCard) {
		return mInner.removeDataCard(dataCard);
	}

	@Override
	public int sizeOfDataCards() {
		return mInner.sizeOfDataCards();
	}

	@Override
	public void setVersionId(String versionId) {
		mVersionId = versionId;
	}
}
