/*
 * Runs one cursor loader per id over the drive content provider, filtered to an account, a space
 * and an optional file extension, and rebuilds that id's tree adapter from each cursor. loadFolder
 * records the id's adapter and pattern, createFileDialog builds a dialog over a recorded adapter,
 * and removeLoader drops both records along with the loader. TreeLoaderCallbacks turns the rows
 * into a DriveFileNode tree in two passes.
 */
package app.drive;

import android.database.Cursor;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;

import app.adapter.IndentedTextAdapter;
import app.adapter.TreeListAdapter;
import app.dialog.base.DialogManager;
import app.util.SizeFormatter;
import builder.FileDialog;
import filetree.FileNode;
import loader.CursorLoadListener;
import loader.CursorLoaderManager;
import query.LikeClauseHelper;
import query.LikeClauseHelper.WhereBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriveTreeLoader extends CursorLoaderManager {
	private final DialogManager dialogManager;
	private final Map<Integer, IndentedTextAdapter> treeAdapters;
	private final Map<Integer, String> extensionPatterns;
	public DriveTreeLoader(FragmentActivity activity, DialogManager dialogManager) {
		super(activity);
		this.dialogManager = dialogManager;
		treeAdapters = new HashMap<>();
		extensionPatterns = new HashMap<>();
	}
	/**
	 * Matches account LIKE owner and spaces LIKE space. A non-empty extension adds a group
	 * accepting either the folder MIME type or names ending in that extension, so folders stay
	 * visible for navigation. Example: "txt" adds (mimeType LIKE the folder type or name LIKE
	 * "%.txt").
	 */
	private WhereBuilder buildQuery(String owner, String space, String extensions) {
		WhereBuilder builder = new WhereBuilder();
		LikeClauseHelper.appendLikeClause(builder, "account",
				new String[]{owner}, null, null, null);
		builder.appendIfPresent("and");
		LikeClauseHelper.appendLikeClause(builder, "spaces",
				new String[]{space}, null, null, null);
		if(extensions != null && extensions.length() > 0) {
			String matchExt = "%." + extensions;
			builder.appendIfPresent("and");
			builder.append("(");
			LikeClauseHelper.appendLikeClause(builder, "mimeType",
					new String[]{"application/vnd.google-apps.folder"}, null, null, null);
			builder.appendIfPresent("or");
			LikeClauseHelper.appendLikeClause(builder, "name",
					new String[]{matchExt}, null, null, null);
			builder.append(")");
		}
		builder.seal();
		return builder;
	}
	@Override
	public void removeLoader(int id) {
		super.removeLoader(id);
		treeAdapters.remove(id);
		extensionPatterns.remove(id);
	}
	public String getExtensionPattern(int id) {
		return extensionPatterns.get(id);
	}
	public IndentedTextAdapter getAdapter(int id) {
		return treeAdapters.get(id);
	}

	/**
	 * Throws IllegalArgumentException for an id that loadFolder never registered or that was
	 * already removed; a non-empty pattern also turns on the dialog's extension filter.
	 */
	public FileDialog createFileDialog(int id, int titleId) {
		IndentedTextAdapter root = treeAdapters.get(id);
		String extensions = extensionPatterns.get(id);
		if(root == null) {
			throw new IllegalArgumentException("invalid id " + id);
		}
		FileDialog fb = new FileDialog(getContext(), dialogManager, titleId, (FileNode) null);
		fb.setAdapterAndListener(root);
		if(extensions != null && extensions.length() > 0) {
			fb.setFilterExtensions(true, extensions);
		}
		return fb;
	}
	/**
	 * The root and pattern are stored before the loader starts, so getAdapter and
	 * createFileDialog work before the first cursor arrives.
	 */
	public void loadFolder(int id, IndentedTextAdapter root, String accountName,
			String space, String extensionPattern) {
		treeAdapters.put(id, root);
		extensionPatterns.put(id, extensionPattern);
		WhereBuilder whereClause = buildQuery(accountName, space, extensionPattern);
		final String[] projection = DriveContract.FileColumns.projection;
		TreeLoaderCallbacks tc = new TreeLoaderCallbacks(root, accountName, space, projection);
		// Rows are requested sorted by applicationFlagInt, then mimeType, then name.
		setupLoader(id, DriveContract.contentUri, projection, whereClause.getSql(),
				whereClause.getArgs(), "applicationFlagInt asc, mimeType asc, name asc", null, tc);
	}

	/**
	 * Each finished load replaces the adapter's root with a newly built tree, and a reset clears
	 * it to null.
	 */
	public static final class TreeLoaderCallbacks implements CursorLoadListener  {
		private final TreeListAdapter adapter;
		private final String accountName;
		private final String spaces;
		private final String[] fields;
		public TreeLoaderCallbacks(TreeListAdapter adapter, String accountName, String spaces,
								   String[] fields) {
			this.adapter = adapter;
			this.accountName = accountName;
			this.spaces = spaces;
			this.fields = fields;
		}

		@Override
		public void onLoaderReset(CursorLoader loader) {
			adapter.replaceRoot(null);
		}
		@Override
		public void onLoadFinished(CursorLoader loader, Cursor data) {
			adapter.replaceRoot(buildTree(data));
		}
		private DriveFileNode buildTree(Cursor data) {
			Map<String,FileRecord> map;
			DriveFileNode root = DriveFileNode.createRoot(accountName, spaces);
			map = new LinkedHashMap<>();
			FileRecord.populateFromCursor(map, data, fields);
			// With no rows the result is a bare root for the account and space.
			if(map.size() == 0) return root;
			Map<String,DriveFileNode> directories = new LinkedHashMap<>();
			List<DriveFileNode> leafNodes = new ArrayList<>();
			for(String key: map.keySet()) {
				FileRecord model = map.get(key);
				String errorMsg = null;
				if(model == null) {
					errorMsg = "model null";
				}
				else if(!model.trashed && !SizeFormatter.hasFlags(
						model.applicationFlags, 268435456)) {
					boolean isWritable = SizeFormatter.hasFlags(model.applicationFlags,
							536870912);
					List<String> parents = DriveApiFields.parseFieldList(model.parents);
					List<String> spaceList = DriveApiFields.parseFieldNames(model.spaces);
					// A record whose parents or spaces cannot be parsed is logged and left out.
					if(parents == null || spaceList == null) {
						errorMsg = "createGDFileNode: parents or spaces null at file" + model.fileId;
					}
					else {
						// One node is made for each parent paired with each matching space, so a
						// file with two parents appears under both.
						for(String parent: parents) {
							for(String space: spaceList) {
								if(!spaces.equals(space)) continue;
								DriveFileNode fileNode = new DriveFileNode(
										model, parent, space, isWritable);
								String itemKey = fileNode.getDisplayLabel();
								if(fileNode.isDirectory()) {
									// Directories are indexed by display label for the second
									// pass, and a later directory with the same label replaces the
									// earlier one. Every node, directories included, also goes
									// into leafNodes.
									directories.put(itemKey, fileNode);
								}
								leafNodes.add(fileNode);
							}
						}
					}
				}
				if(errorMsg != null) {
					Log.e("GDCursors", errorMsg);
				}
			}
			String rootId = null;
			for(DriveFileNode leaf: leafNodes) {
				String itemKey = leaf.getDisplayLabel();
				String parentId = leaf.getParentId();
				// A node whose parent id names a collected directory goes under that directory.
				// Otherwise the first unmatched parent id becomes the top level: nodes with that
				// parent go under root, and the rest are logged and dropped. Example: parents A,
				// A, B with neither collected puts both A nodes under root and logs B.
				DriveFileNode parent = directories.get(parentId);
				if(parent != null) {
					parent.addChild(itemKey, leaf);
				}
				else {
					if(rootId == null) rootId = parentId;
					if(!parentId.equals(rootId)) {
						Log.e("GDCursors", "createGDFileNode: multiple root found");
					}
					else root.addChild(itemKey, leaf);
				}
			}
			return root;
		}
	}
}
