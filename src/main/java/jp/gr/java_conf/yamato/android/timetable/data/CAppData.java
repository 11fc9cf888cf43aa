/*
 * Holds the data cards and two lists of preferred color ints under a fixed version string. Cards
 * live in a TreeSet, so their order and duplicate test come from compareTo, which for CDataCard
 * compares names.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class CAppData implements IAppData, Serializable {

	private static final long serialVersionUID = 1946356887335252050L;

	private final String versionId;

	private TreeSet<IDataCard> dataCards;

	private List<Integer> prefTableColors;

	private List<Integer> prefTextColors;

	/**
	 * データカードの追加・削除・取得は各メソッドで行います。
	 * @param versionId String
	 */
	CAppData(String versionId) {
		this.versionId = versionId;
		this.dataCards = new TreeSet<IDataCard>();
		this.prefTableColors = new ArrayList<Integer>();
		this.prefTextColors = new ArrayList<Integer>();
	}

	@Override
	public boolean addDataCard(IDataCard dataCard) {
		// The back-link is set before insertion, so a card whose name is already present still
		// gets this object as its app data even though add returns false.
		dataCard.setAppData(this);
		return dataCards.add(dataCard);
	}

	@Override
	public IDataCard getDataCard(String dataName) {
		// Linear scan in set order that returns the first card whose name equals dataName, or null
		// when none matches.
		Iterator<IDataCard> i = dataCards.iterator();
		while (i.hasNext()) {
			IDataCard next = i.next();
			if (next.getName().equals(dataName)) {
				return next;
			}
		}
		return null;
	}

	@Override
	public List<String> getNamesOfDataCard() {
		// A fresh list in card order, so editing it leaves the set alone.
		List<String> newSet = new ArrayList<String>();
		Iterator<IDataCard> iterator = dataCards.iterator();
		while (iterator.hasNext()) {
			newSet.add(iterator.next().getName());
		}
		return newSet;
	}

	@Override
	public List<Integer> getPrefTableColors() {
		// The stored list itself is returned, so edits by callers persist here.
		return prefTableColors;
	}

	@Override
	public List<Integer> getPrefTextColors() {
		return prefTextColors;
	}

	@Override
	public String getVersionId() {
		return versionId;
	}

	@Override
	public Iterator<IDataCard> iteratorOfDataCards() {
		return dataCards.iterator();
	}

	@Override
	public boolean removeDataCard(String dataCardName) {
		IDataCard dataCard = getDataCard(dataCardName);
		if (dataCard != null) {
			return removeDataCard(dataCard);
		} else {
			return false;
		}
	}

	@Override
	public boolean removeDataCard(IDataCard dataCard) {
		return dataCards.remove(dataCard);
	}

	@Override
	public int sizeOfDataCards() {
		return dataCards.size();
	}
}
