/*
 * Pairs the child list with a key map, so a child can be found and removed by its key.
 */
package tree;

import java.util.HashMap;
import java.util.Map;

/**
 * A tree node whose children are also found by a key. A child put under a key that is taken
 * replaces the one there.
 */
public abstract class ParentNode<K> extends AbstractTreeNode {
	private final Map<K, TreeNode> keyed = new HashMap<K, TreeNode>();

	public void putChild(K key, TreeNode node) {
		// The old child under the same key leaves the list before the new one is added.
		removeChild(key);
		appendNode(node);
		keyed.put(key, node);
	}

	public void addChild(K key, TreeNode node) {
		putChild(key, node);
	}

	/**
	 * Returns the removed child, or null when no child had the key.
	 */
	public TreeNode removeChild(K key) {
		TreeNode node = keyed.remove(key);
		if (node != null) {
			node.removeFromParent();
		}
		return node;
	}
}
