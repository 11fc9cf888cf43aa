/*
 * Declares a tree node backed by a file path, joining tree structure operations with file queries
 * and changes such as existence, size, modification time, deletion and directory creation.
 */
package filetree;

import tree.TreeNode;

public interface FileNode extends TreeNode {
	public boolean appendChild(FileNode fn);
	public boolean delete();
	public boolean exists();
	public void expandChildren(int depth, FilterSpec filter);
	public void expandTo(int depth);
	public FileNode find(String path, boolean first);
	public boolean insertChild(FileNode fn);
	public boolean isDirectory();
	public boolean isSymbolicLink();
	public long getLastModified();
	public FileNode getParentNode();
	public String getPath();
	public String getName();
	public String getLocation();
	public char getSeparatorChar();
	public long length();
	public boolean makeDirectory();
	public int getKind();
	public String getDisplayLabel();
}
