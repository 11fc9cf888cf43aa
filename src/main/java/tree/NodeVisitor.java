/*
 * Defines the callback a tree node hands itself to in accept.
 */
package tree;

/**
 * Called by TreeNode.accept with the node itself. A visitor that walks a subtree calls accept on
 * the children itself.
 */
public interface NodeVisitor {
	public void visit(TreeNode node);
}
