/*
 * Serializable root of the timetable data: a name-sorted set of DataCards and two lists of
 * preferred color ints, tagged with a version id fixed at construction. addDataCard links each
 * card back to this object before inserting it, and lookup and removal by name scan the set in
 * order.
 */
package jp.gr.java_conf.yamato.android.timetable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class AppData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String versionId;
	
	/**
	 * Sorted and kept free of duplicates by DataCard.compareTo, which compares names only.
	 */
	private TreeSet<DataCard> dataCards;
	private List<Integer> prefTableColors;
	private List<Integer> prefTextColors;

	public AppData(String versionId) {
		this.versionId = versionId;
		 dataCards = new TreeSet<DataCard>();
		 prefTableColors = new ArrayList<Integer>();
		 prefTextColors = new ArrayList<Integer>();
	}

	/**
	 * The back-link is set even when a card with the same name is already present and add returns
	 * false.
	 */
	public boolean addDataCard(DataCard dataCard) {
		dataCard.setAppData(this);
		return dataCards.add(dataCard);
	}
	
	public DataCard getDataCard(String cardName) {
		for (DataCard dataCard : dataCards) {
			if (dataCard.getName().equals(cardName)) {
				return dataCard;
			}
		}
		return null;
	}

	public List<String> getNamesOfDataCard() {
		List<String> names = new ArrayList<String>();
		for (DataCard dataCard : dataCards) {
			names.add(dataCard.getName());
		}
		return names;
	}

	/**
	 * Returns the live list, so callers change the stored preferences directly.
	 */
	public List<Integer> getPrefTableColors() {
		return prefTableColors;
	}

	public List<Integer> getPrefTextColors() {
		return prefTextColors;
	}
	
	public String getVersionId() {
		return versionId;
	}

	public Iterator<DataCard> iteratorOfDataCards() {
		return dataCards.iterator();
	}

	public boolean removeDataCard(String cardName) {
		DataCard dataCard = getDataCard(cardName);
		if (dataCard != null) {
			return removeDataCard(dataCard);
		}
		return false;
	}

	public boolean removeDataCard(DataCard dataCard) {
		return dataCards.remove(dataCard);
	}
	
	public int sizeOfDataCards() {
		return dataCards.size();
	}

}
