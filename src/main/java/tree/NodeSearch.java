/*
 * Collects the matching direct children of each visited node; grandchildren are never examined.
 */
package tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the children of the visited node that matches accepts, for example a name that is taken
 * in a folder. The option bits are the caller's; the search itself reads none of them.
 */
public abstract class NodeSearch implements NodeVisitor {
	private final List<TreeNode> matches = new ArrayList<TreeNode>();

	public NodeSearch(int options) {
	}

	protected abstract boolean matches(TreeNode node);

	public void visit(TreeNode node) {
		for (TreeNode child : node) {
			if (matches(child)) {
				// Matches add up over every visit, so one search used on two folders reports both
				// folders' matches.
				matches.add(child);
			}
		}
	}

	public boolean hasMatch() {
		return !matches.isEmpty();
	}

	public List<TreeNode> getMatches() {
		return matches;
	}
}
