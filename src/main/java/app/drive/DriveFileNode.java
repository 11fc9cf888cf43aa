/*
 * Builds an in-memory tree of drive files in which each node wraps one FileRecord and keys its
 * children by file id. Path, size and modified time are worked out from the tree when asked, not
 * stored. A path is built from the parent chain on first use and cached, and adding a node clears
 * that node's cache. A node counts as a folder when its MIME type is the drive folder type. A
 * folder's size sums its descendants, and its modified time is the newest found among itself and
 * its descendants. Creating and deleting through a node throw, and the expand calls do nothing.
 */
package app.drive;

import androidx.annotation.NonNull;

import java.util.Iterator;

import filetree.FileNode;
import filetree.FilterSpec;
import filetree.PathFinder;
import tree.ParentNode;
import tree.TreeNode;

public class DriveFileNode extends ParentNode<String> implements FileNode {
    private final FileRecord fileRecord;
    private final String parentId;
    /**
     * Null until getPath fills it; cleared when this node is added under a parent through
     * insertChild or appendChild.
     */
    private String cachedPath;
    private final boolean folder;
    private final boolean writable;
    /**
     * Starts false and is only read or changed through isMarked and setMarked.
     */
    private boolean marked;

    /**
     * folder is true only when the record's MIME type is exactly the folder type; a null type
     * gives false because the constant calls equals.
     */
    public DriveFileNode(FileRecord fileRecord, String parentId, String space,
            boolean writable) {
        this.fileRecord = fileRecord;
        this.parentId = parentId;
        this.cachedPath = null;
        this.folder = "application/vnd.google-apps.folder".equals(fileRecord.mimeType);
        this.writable = writable;
        this.marked = false;
    }

    /**
     * The root has no parent id and is not writable, and its record has the folder type, so
     * isDirectory gives true and isReadOnly gives true.
     */
    public static DriveFileNode createRoot(String account, String space) {
        FileRecord fileRecord = FileRecord.createRoot(account);
        return new DriveFileNode(fileRecord, null, space, false);
    }

    public String getMimeType() {
        return fileRecord.mimeType;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * The label is read from this node's final record each time it is asked for, so it is always
     * this node's file id.
     */
    public Labeled getFileIdSource() {
        return new Labeled() {
            @Override public String getLabel() {
                return fileRecord.fileId;
            }
        };
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    @Override
    public boolean makeDirectory() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike appendChild, this does not check whether the child already has a parent; a child that
     * is not a DriveFileNode fails the cast with ClassCastException.
     */
    @Override
    public boolean insertChild(FileNode child) {
        DriveFileNode c = (DriveFileNode)child;
        // Clears the child's cached path, then puts the child under its fileId, in place of any
        // child with the same id.
        c.cachedPath = null;
        putChild(c.fileRecord.fileId, child);
        return true;
    }

    @Override
    public int getKind() {
        return 0x10;
    }

    @Override
    public boolean exists() {
        return true;
    }

    /**
     * Gives the parent's path, so for "/docs/a.txt" the result is "/docs"; the root has no parent
     * node, so this cannot be called on it.
     */
    @Override
    public String getLocation() {
        return this.getParentNode().getPath();
    }

    @Override
    public String getName() {
        return fileRecord.name;
    }

    /**
     * The parent's path is checked for "/" so that children of the root do not get a double slash:
     * root gives "/", a child "docs" gives "/docs", and its child "a.txt" gives "/docs/a.txt".
     */
    @Override
    public String getPath() {
        if (this.cachedPath == null) {
            DriveFileNode parent = (DriveFileNode)this.getParent();
            if (parent == null) {
                this.cachedPath = "/";
            } else {
                if ("/".equals(parent.getPath())) {
                    this.cachedPath = "/" + fileRecord.name;
                } else {
                    this.cachedPath = parent.getPath() + "/" + fileRecord.name;
                }
            }
        }
        return this.cachedPath;
    }

    /**
     * Refuses a child that already has a parent; any existing child with the same file id is
     * replaced.
     */
    @Override
    public boolean appendChild(FileNode child) {
        if (child.getParent() != null) {
            throw new IllegalStateException("multiple parents not approved");
        }
        DriveFileNode c = (DriveFileNode)child;
        c.cachedPath = null;
        putChild(c.fileRecord.fileId, child);
        return true;
    }

    @Override
    public void expandTo(int depth) {
    }

    @Override
    public void expandChildren(int depth, FilterSpec filter) {
    }

    /**
     * A folder ignores its own record size and sums its children, recursing into subfolders: files
     * of 100 and 250 bytes plus an empty subfolder give 350. A file returns its record size.
     */
    @Override
    public long length() {
        long folderLength = 0;
        if (folder) {
            Iterator<TreeNode> iterator = iterator();
            while (iterator.hasNext()) {
                folderLength += ((FileNode)iterator.next()).length();
            }
            return folderLength;
        } else {
            return fileRecord.size;
        }
    }

    @Override
    public FileNode getParentNode() {
        return (FileNode)getParent();
    }

    /**
     * Starts from the node's own time and keeps the largest time found among its children, at any
     * depth: a folder at 10 holding a file at 25 gives 25.
     */
    @Override
    public long getLastModified() {
        long folderLastModified = fileRecord.modifiedTime;
        if (folder) {
            Iterator<TreeNode> iterator = iterator();
            while (iterator.hasNext()) {
                FileNode childFileNode = (FileNode)iterator.next();
                long lastModifiedTime = childFileNode.getLastModified();
                if (lastModifiedTime > folderLastModified) {
                    folderLastModified = lastModifiedTime;
                }
            }
        }
        return folderLastModified;
    }

    /**
     * An exception thrown during the walk is printed and not rethrown, and whatever result the
     * finder holds at that point is returned.
     */
    @Override
    public FileNode find(final String path, final boolean matchWhole) {
        PathFinder finder = new PathFinder(path, this.getSeparatorChar(), matchWhole);
        try {
            finder.visit(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finder.getResult();
    }

    @Override
    public boolean isDirectory() {
        return this.folder;
    }

    @Override
    public boolean isSymbolicLink() {
        return false;
    }

    /**
     * The root and the records without the writable flag take no changes.
     */
    public boolean isReadOnly() {
        return !this.writable;
    }

    @Override
    public char getSeparatorChar() {
        return '/';
    }

    @Override
    @NonNull
    public String toString() {
        return this.getName();
    }

    @Override
    public boolean delete() {
        throw new UnsupportedOperationException();
    }

    /**
     * Shows the file id, while toString shows the name.
     */
    @Override
    public String getDisplayLabel() {
        return fileRecord.fileId;
    }
}
