/*
 * Searches a FileNode tree as a visitor, either along a path or for the first node a NodeMatcher
 * accepts, listing each directory one level deep as it goes. In path mode the first visit removes
 * the root's own leading segments from the target, and each visit consumes one segment and
 * descends into the child of that name. The done flag ends the search and turns further visits
 * into no-ops.
 */
package filetree;

import java.io.File;

import tree.NodeVisitor;
import tree.TreeNode;

public class PathFinder implements NodeVisitor {
	private FileNode result = null;
	private boolean atRoot = true;
	private boolean done = false;
	private PathSegments path;
	private NodeMatcher matcher;
	private boolean keepLast;
	
	public static interface NodeMatcher {
		public boolean matches(FileNode node);
	}

	public PathFinder(String path, char separatorChar, boolean keepLast) {
		this.path = new PathSegments(path, separatorChar);
		this.matcher = null;
		this.keepLast = keepLast;
	}
	
	public PathFinder(String path, boolean keepLast) {
		this(path, File.separatorChar, keepLast);
	}
	
	public PathFinder(NodeMatcher matcher) {
		this.path = null;
		this.matcher = matcher;
		this.keepLast = true;
	}
	
	public void visit(TreeNode tnode) {
		if (tnode instanceof FileNode == false) {
			throw new IllegalArgumentException();
		}
		if (done) {
			return;
		}
		FileNode node = (FileNode)tnode;
		// If atRoot is true then the current node is the root node.
		if (this.path == null) {
			if (this.matcher == null) {
				throw new IllegalArgumentException("no match");
			}
			if (this.matcher.matches(node)) {
				this.result = node;
				done = true;
				return;
			}
			node.expandTo(1);
			for (TreeNode cnode: node) {
				if (cnode instanceof FileNode == false) {
					continue;
				}
				FileNode child = (FileNode)cnode;
				child.accept(this);
				// Search is depth-first in child order; after a match, each node on the way back
				// calls expand on the child it came through.
				if (done) {
					// halt right here.
					child.expand();
					return;
				}
			}
			return;
		}
		
		// target path
		// Check whether the path argument contains the current node
		if (this.atRoot) {
			this.path.stripCommonPrefix(new PathSegments(node.getPath()));
		}
		this.atRoot = false;
		// With target segments [home, u, docs] and root segments [home, u], only docs is left, so
		// the root's child docs is visited and, with no segment left, becomes the result.
		String segment = this.path.pollSegment();
		if (segment == null) {
			this.result = node;
			done = true;
			return;
		}
		// there are remaining part of the path.
		node.expandTo(1);
		for (TreeNode cnode : node) {
			if (cnode instanceof FileNode == false) {
				continue;
			}
			FileNode child = (FileNode)cnode;
			if (segment.equals(child.getName())) {
				child.expand();
				child.accept(this);
				return;
			}
		}
		// not found.
		if (this.keepLast == false) {
			this.result = node;
		}
		done = true;
	}
	
	public FileNode getResult() {
		return this.result;
	}
}
