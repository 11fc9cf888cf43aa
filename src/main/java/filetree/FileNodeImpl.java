/*
 * Keeps a tree node for one file, caching its name, path and directory flag at construction. Size,
 * time, existence and deletion build a fresh File from the stored path on each call, so they
 * follow the disk, while isDirectory returns the cached flag that only makeDirectory updates.
 * Child listing is handed to FileLister through expandChildren, steered by the visible and visited
 * flags, and path lookup is handed to PathFinder.
 */
package filetree;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

import jp.gr.java_conf.yamato.utils.node.VisitorException;
import tree.AbstractTreeNode;
import tree.TreeNode;

public class FileNodeImpl extends AbstractTreeNode implements FileNode {
	private boolean showFullPath;
	private boolean visible;
	private boolean visited;
	private String name;
	private String path;
	private boolean directory;
	private Comparator<TreeNode> comparator;
	
	/**
	 * Puts directories before files and orders each group by String.compareTo on the name, so a
	 * directory named b precedes a file a.txt and B precedes a; nodes that are not FileNodeImpl
	 * compare as equal.
	 */
	public static Comparator<TreeNode> nodeOrder = new Comparator<TreeNode>() {
		public int compare(TreeNode n1, TreeNode n2) {
			if (n1 instanceof FileNodeImpl == false
					|| n2 instanceof FileNodeImpl == false) {
				return 0;
			}
			FileNodeImpl f1 = (FileNodeImpl) n1;
			FileNodeImpl f2 = (FileNodeImpl) n2;
			if (f1.isDirectory() && !f2.isDirectory()) {
				return -1;
			} else if (!f1.isDirectory() && f2.isDirectory()) {
				return 1;
			} else {
				return f1.getName().compareTo(f2.getName());
			}
		}
	};

	public FileNodeImpl(File file) {
		this.comparator = nodeOrder;
		this.initialize(file);
	}

	public FileNodeImpl(String dir, String name) {
		this.comparator = nodeOrder;
		this.initialize(new File(dir, name));
	}

	private void initialize(File file) {
		this.showFullPath = false;
		this.visible = true;
		this.visited = false;
		this.name = file.getName();
		this.path = file.getPath();
		this.directory = file.isDirectory();
	}

	protected File getFile() {
		return new File(this.path);
	}

	/**
	 * Climbs past ancestors that are not FileNodeImpl and returns the nearest one, or null at the
	 * top.
	 */
	public FileNodeImpl findParentFileNode() {
		TreeNode parent = this;
		for(;;) {
			parent = parent.getParent();
			if (parent == null ) {
				return null;
			}
			if (parent instanceof FileNodeImpl) {
				return (FileNodeImpl)parent;
			}
		}
	}
	
	public String getParentPath() {
		FileNodeImpl parent = this.findParentFileNode();
		if (parent == null) {
			return null;
		}
		return parent.getPath();
	}

	public boolean isVisible() {
		return this.visible;
	}

	public boolean isVisited() {
		return this.visited;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public void setShowFullPath(boolean yes) {
		this.showFullPath = yes;
	}

	public void sortChildren() {
		this.sort(this.comparator);
	}

	public boolean makeDirectory() {
		File f = getFile();
		if (f.mkdir()) {
			this.directory = true;
			return true;
		}
		return false;
	}

	public boolean insertChild(FileNode fn) {
		return super.insertNode(fn);
	}

	public int getKind() {
		return 1;
	}

	public boolean exists() {
		File f = getFile();
		return f.exists();
	}

	/**
	 * Gives the parent's path, or an empty string for a node with no FileNodeImpl ancestor.
	 */
	public String getLocation() {
		String parentPath = this.getParentPath();
		return (parentPath != null) ? parentPath : "";
	}

	public String getName() {
		return this.name;
	}

	public String getPath() {
		return this.path;
	}

	public boolean appendChild(FileNode fn) {
		return super.appendNode(fn);
	}

	public void expandChildren(int maxDepth, FilterSpec filter) {
		if (this.visible == false) {
			return;
		}
		// Depth -1 requests a refresh of an already-visited subtree, so only other depths stop at
		// a visited node.
		if (maxDepth != -1 && this.visited) {
			return;
		}
		FileLister lister = new FileLister();
		lister.setMaxDepth(maxDepth);
		FileFilter fileFilter = null;
		if (filter != null) {
			fileFilter = filter.getFileFilter();
		}
		if (fileFilter != null) {
			lister.setFilter(fileFilter);
		}
		try {
			this.accept(lister);
		} catch (VisitorException e) {
			e.printStackTrace();
		}
	}

	public long length() {
		File f = getFile();
		return f.length();
	}

	public FileNode getParentNode() {
		// Throws ClassCastException when the parent is not a FileNode.
		return (FileNode) super.getParent();
	}

	public long getLastModified() {
		File f = getFile();
		return f.lastModified();
	}

	/**
	 * Exceptions from the walk are printed, and the result is null when PathFinder set none.
	 */
	public FileNode find(String filepath, boolean includesLast) {
		PathFinder pathFinder = new PathFinder(filepath, includesLast);
		try {
			pathFinder.visit(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pathFinder.getResult();
	}

	public boolean isDirectory() {
		return this.directory;
	}

	public boolean isSymbolicLink() {
		return false;
	}

	public char getSeparatorChar() {
		return File.separatorChar;
	}

	public void expandTo(int depth) {
		this.expandChildren(depth, null);
	}

	public String toString() {
		return this.showFullPath ? this.path : this.name;
	}

	public boolean delete() {
		File f = this.getFile();
		return f.delete();
	}

	public String getDisplayLabel() {
		return null;
	}
}
