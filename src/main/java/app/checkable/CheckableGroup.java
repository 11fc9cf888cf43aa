/*
 * Holds a set of GroupCheckable items, each told its group when added. Callers can query items by
 * checked state, set every item but one to a state, and notify a single optional listener of
 * changes.
 */
package app.checkable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckableGroup {

	private Set<GroupCheckable> checkables;
	private GroupListener listener;

	public interface GroupListener {

		public void onGroupChanged(CheckableGroup changedGroup);

	}

	public CheckableGroup() {
		checkables = new HashSet<GroupCheckable>();
	}

	public boolean addCheckable(GroupCheckable item) {
		item.setGroup(this);
		return checkables.add(item);
	}

	/**
	 * Items are kept in a HashSet, so the first match is not tied to insertion order; returns null
	 * when none match.
	 */
	public GroupCheckable getFirstChecked(boolean isChecked) {
		List<GroupCheckable> checkedList = getChecked(isChecked);
		return checkedList.size() > 0 ? checkedList.get(0) : null;
	}

	public List<GroupCheckable> getChecked(boolean isChecked) {
		List<GroupCheckable> checkedList = new ArrayList<GroupCheckable>();
		for (GroupCheckable checkable : checkables) {
			if (checkable.isChecked() == isChecked) {
				checkedList.add(checkable);
			}
		}
		return checkedList;
	}

	public void notifyListener() {
		if (listener != null) {
			listener.onGroupChanged(this);
		}
	}

	/**
	 * @param listener 設定するリスナ
	 */
	public void setListener(GroupListener listener) {
		this.listener = listener;
	}

	/**
	 * @param checked 設定するチェック状態
	 */
	public void setOthersChecked(GroupCheckable currentItem, boolean checked) {
		for (GroupCheckable checkable : checkables) {
			// Compared by identity, so only currentItem itself is skipped.
			if (checkable != currentItem) {
				checkable.setChecked(checked);
			}
		}
	}

}
