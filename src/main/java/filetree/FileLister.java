/*
 * Walks a FileNodeImpl tree as a visitor, bringing each visited directory's children in line with
 * the disk, then recursing into them with currentDepth one higher, then marking the node visited.
 * A maxDepth of 0 means no limit, a positive value stops listing at that depth, and -1 re-lists
 * only nodes that were visited before.
 */
package filetree;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tree.NodeVisitor;
import tree.TreeNode;

public class FileLister implements NodeVisitor {
	private int currentDepth = 0;
	private int maxDepth = 0;
	private boolean useSort = true;
	private FileFilter fileFilter = null;

	/**
	 * Keeps children whose names are still listed, along with their subtrees, removes FileNodeImpl
	 * children that are gone, and appends names left in the map as new nodes: children a, b with
	 * entries b, c give b, c. A null listing leaves the map empty, so every FileNodeImpl child is
	 * removed.
	 */
	private static void listChildren(FileNode file, FileFilter filter) {
		File f = new File(file.getPath());
		File[] files = null;
		if (filter != null) {
			files = f.listFiles(filter);
		} else {
			files = f.listFiles();
		}
		Map<String, File> map = new HashMap<String, File>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				f = files[i];
				map.put(f.getName(), f);
			}
		}
		Iterator<TreeNode> it = file.iterator();
		while (it.hasNext()) {
			TreeNode child = it.next();
			if (child instanceof FileNodeImpl) {
				String childname = ((FileNode) child).getName();
				if (map.containsKey(childname) == false) {
					it.remove();
				}
				map.remove(childname);
			}
		}
		// remaining (not exist in the previous tree) file
		for (Object key: map.keySet()) {
			File tmpfile = map.get(key);
			file.appendChild(new FileNodeImpl(tmpfile));
		}
	}

	public void visit(TreeNode node) {
		int depth = currentDepth;
		if (node instanceof FileNodeImpl == false) {
			throw new IllegalArgumentException("node not general file");
		}
		FileNodeImpl fileNode = (FileNodeImpl) node;
		// With maxDepth 2, the root at depth 0 and its children at depth 1 are listed, while
		// directories at depth 2 are collapsed and left unlisted.
		if (maxDepth != 0 && maxDepth != -1 && depth >= maxDepth) {
			if (fileNode.isDirectory()) {
				fileNode.collapse();
			}
			return;
		}
		if (fileNode.isVisible() == false) {
			return;
		}
		// already visited and (not refresh-children request)?
		if (maxDepth == -1) {
			if (fileNode.isVisited() == false) {
				return;
			}
		} else {
			if (fileNode.isVisited() == true) {
				return;
			}
		}
		if (fileNode.isDirectory()) {
			listChildren(fileNode, fileFilter);
			if (useSort) {
				fileNode.sortChildren();
			}
			currentDepth += 1;
			for (Iterator<TreeNode> it = fileNode.iterator(); it.hasNext();) {
				TreeNode child = it.next();
				child.accept(this);
			}
			currentDepth -= 1;
		}
		fileNode.setVisited(true);
	}

	public void setMaxDepth(int depth) {
		this.maxDepth = depth;
	}

	public void setFilter(FileFilter filter) {
		this.fileFilter = filter;
	}
}
