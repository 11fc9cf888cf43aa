/*
 * States what the tree list needs of a node: parent and depth, visiting, iteration over children
 * in order, and expansion state.
 */
package tree;

/**
 * A node of a tree shown as a list: its children are iterated in order, and only the children of
 * expanded nodes are listed.
 */
public interface TreeNode extends Iterable<TreeNode> {
	/**
	 * Null at the top of the tree.
	 */
	public TreeNode getParent();
	/** 0 for a node without a parent, 1 for its children, and so on. */
	public int getDepth();
	/** Calls visitor.visit(this). */
	public void accept(NodeVisitor visitor);
	public boolean isExpanded();
	/** True while the node is collapsed, so a tap can expand it. */
	public boolean isExpandable();
	public void expand();
	public void collapse();
	/** Expands the node after its children were loaded. */
	public void refresh();
	/** Detaches the node from its parent; false when it had none. */
	public boolean removeFromParent();
}
