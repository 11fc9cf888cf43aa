/*
 * Gathers the nodes a filtered pre-order walk reaches, keeping the current depth as walk state
 * between nested visit calls.
 */
package tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the visited node and its descendants in pre-order, keeping those that include accepts.
 * The visited node's children are always walked; below it, only the children of expanded nodes
 * when expandedOnly is set. A maxDepth of 0 means no depth limit.
 */
public abstract class NodeCollector implements NodeVisitor {
	private final int maxDepth;
	private final boolean expandedOnly;
	private final List<TreeNode> items = new ArrayList<TreeNode>();
	private int depth = 0;

	public NodeCollector(int maxDepth, boolean expandedOnly) {
		this.maxDepth = maxDepth;
		this.expandedOnly = expandedOnly;
	}

	protected abstract boolean include(TreeNode node);

	public void visit(TreeNode node) {
		if (include(node)) {
			items.add(node);
		}
		// With maxDepth 1, the visited node at depth 0 has its children included, but those
		// children, at depth 1, are not walked.
		if ((maxDepth != 0 && depth >= maxDepth) || (depth > 0 && expandedOnly && !node.isExpanded())) {
			return;
		}
		// depth rises before the children and falls after, so it is back at 0 when the outer visit
		// returns.
		depth++;
		for (TreeNode child : node) {
			child.accept(this);
		}
		depth--;
	}

	public List<TreeNode> getItems() {
		return items;
	}
}
