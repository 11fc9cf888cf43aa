/*
 * Implements the shared parent and child bookkeeping of a tree node: appendNode and insertNode
 * link a child to this node, removeFromParent and the iterator's remove unlink it, and getDepth
 * counts the parent links up to the root. Expansion is a single flag that expand, collapse and
 * refresh set, and state is a bit set managed by addState, hasState and clearState.
 */
package tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A tree node holding its children in a list. Removing a child through the iterator also clears
 * the child's parent.
 */
public abstract class AbstractTreeNode implements TreeNode {
	/**
	 * Set by addNode and cleared by removeFromParent or the iterator's remove, which keeps it in
	 * step with the parent's children list.
	 */
	private AbstractTreeNode parent;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private boolean expanded;
	private boolean expandedMarked;
	private boolean collapsedMarked;
	private boolean rootNode;
	private int state;

	public TreeNode getParent() {
		return parent;
	}

	public int getDepth() {
		return (parent == null) ? 0 : parent.getDepth() + 1;
	}

	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

	public Iterator<TreeNode> iterator() {
		final Iterator<TreeNode> it = children.iterator();
		return new Iterator<TreeNode>() {
			private TreeNode last;

			public boolean hasNext() {
				return it.hasNext();
			}

			public TreeNode next() {
				return last = it.next();
			}

			public void remove() {
				// Besides the list removal, the element last returned by next loses its parent,
				// which the plain list iterator would leave pointing at this node.
				it.remove();
				((AbstractTreeNode) last).parent = null;
			}
		};
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isExpandable() {
		return !expanded;
	}

	public void expand() {
		expanded = true;
	}

	public void collapse() {
		expanded = false;
	}

	public void refresh() {
		expand();
	}

	public boolean removeFromParent() {
		if (parent == null) {
			return false;
		}
		parent.children.remove(this);
		parent = null;
		return true;
	}

	/**
	 * Adds the node as the last child. False when it already has a parent.
	 */
	public boolean appendNode(TreeNode node) {
		return addNode(children.size(), node);
	}

	/**
	 * Adds the node as the first child. False when it already has a parent.
	 */
	public boolean insertNode(TreeNode node) {
		return addNode(0, node);
	}

	private boolean addNode(int index, TreeNode node) {
		// The cast means any node passed in must extend AbstractTreeNode.
		AbstractTreeNode n = (AbstractTreeNode) node;
		if (n.parent != null) {
			return false;
		}
		n.parent = this;
		children.add(index, n);
		return true;
	}

	public void sort(Comparator<TreeNode> comparator) {
		Collections.sort(children, comparator);
	}

	public void addState(int bits) {
		state |= bits;
	}

	public boolean hasState(int bits) {
		// True only when every given bit is set: with state 0b101, hasState(0b001) is true and
		// hasState(0b011) is false.
		return (state & bits) == bits;
	}

	public void clearState(int bits) {
		state &= ~bits;
	}

	public void setExpandedMarked(boolean marked) {
		expandedMarked = marked;
	}

	public void setCollapsedMarked(boolean marked) {
		collapsedMarked = marked;
	}

	public void setRootNode(boolean rootNode) {
		this.rootNode = rootNode;
	}
}
