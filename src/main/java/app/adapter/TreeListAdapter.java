/*
 * Flattens a tree for a BaseAdapter: reload walks the root with a NodeCollector that includes
 * every node and stores the visit order as items, which getCount and getItem index directly.
 * setRoot and replaceRoot both swap the root and reload; replaceRoot tells the listener before the
 * swap.
 */
package app.adapter;

import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

import jp.gr.java_conf.yamato.utils.node.VisitorException;

import tree.NodeCollector;
import tree.TreeNode;

public abstract class TreeListAdapter extends BaseAdapter {
	private List<TreeNode> items;
	private TreeNode root;
	private boolean expandAll = true;
	private OnChangeListener onChangeListener = null;

	public TreeListAdapter(TreeNode root) {
		this.root = root;
		reload();
	}

    /**
     * Returns true only when collection succeeded and observers were notified. If the visit
     * throws, items keep their previous contents; with a null root the list is emptied without
     * notifying observers.
     */
    public boolean reload() {
        if (root != null) {
            NodeCollector collector = new NodeCollector(0, expandAll) {
                @Override
                protected boolean include(TreeNode node) {
                    return true;
                }
            };
            try {
                root.accept(collector);
                items = collector.getItems();
                notifyDataSetChanged();
                return true;
            } catch (VisitorException e) {
                e.printStackTrace();
            }
        } else if (items != null) {
            items.clear();
        }
        else {
            items = Collections.emptyList();
        }
        return false;
    }

	@Override public int getCount() {
		return items.size();
	}

	@Override public long getItemId(int pos) {
		// Ids equal positions, so an id names a different node after a reload that changes the
		// order.
		return pos;
	}

	@Override
	public TreeNode getItem(int pos) {
		return items.get(pos);
	}

	public TreeNode getRoot() { return root; }
	
	public void setRoot(TreeNode newRoot) {
		root = newRoot;
		reload();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}
	
	// ルートノードを入れ替え、今までのルートノードを返します。
	// リスナーがあれば入れ替え前に通知します。

	public TreeNode replaceRoot(TreeNode newRoot) {
		TreeNode old = root;
		// The listener is handed the old and new roots while root still holds the old one.
		OnChangeListener l = onChangeListener;
		if( l != null )
			l.onChanged(old, newRoot);
		setRoot(newRoot);
		return old;
	}
	
	public interface OnChangeListener {
		public void onChanged(TreeNode prev, TreeNode next);
	}
}
