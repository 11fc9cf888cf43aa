/*
 * Builds a single-use AlertDialog, platform or support variant, that shows a file tree as an
 * indented list, either local FileNodeImpl nodes (kind 1) or DriveFileNode nodes (kind 16), and in
 * save modes adds a path bar and a name field. Setters that change the layout or mode must run
 * before the builder is created, because configureDialog sets dialogShown and fixes the buttons.
 * When the dialog is created, buildContentView inflates the list; onShow then replaces the button
 * click handlers, so handlePositiveAction and handleNegativeAction can keep the dialog open. Those
 * handlers dispatch on dialogMode and on the root's kind to the registered callbacks. Long clicks
 * open context menus. On drive trees these send rename, folder, trash, delete, move and copy
 * requests through StorageCallbacks, with confirmation dialogs whose listeners call back into this
 * class.
 */
package builder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.adapter.IndentedTextAdapter;
import app.adapter.TreeListAdapter;
import app.dialog.base.DialogController;
import app.dialog.base.DialogManager;
import app.drive.DriveFileNode;
import app.drive.Labeled;
import app.drive.StorageCallbacks;
import app.files.IconIds;
import app.files.LayoutIds;
import app.files.ResIds;
import app.files.ShareUtils;
import app.files.StorageDirs;
import app.files.ViewIds;
import app.util.PathUtils;
import app.util.SizeFormatter;
import filetree.ExtensionMatcher;
import filetree.FileNode;
import filetree.FileNodeImpl;
import filetree.FilterSpec;
import filetree.PathFinder;
import tree.NodeSearch;
import tree.NodeVisitor;
import tree.TreeNode;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.gr.java_conf.yamato.utils.node.VisitorException;

public class FileDialog extends DialogBuilder {
    /**
     * Receives the chosen local rows in modes 10, 11 and 20. It is never called with an empty
     * array, because the apply helpers skip the call when nothing qualifies.
     */
    public interface EntriesCallback {
        void apply(FileNode[] entries);
    }

    /**
     * Used in modes 30 and 31 for local trees. It receives the directory node named by the path
     * bar and the typed name with its extension; this class always passes false for moved.
     */
    public interface EntryCallback {
        void apply(FileNode entry, String name, boolean moved);
    }

    /**
     * Receives getFileIdSource() of each chosen drive row in modes 10, 11 and 20; it is never
     * called with an empty array.
     */
    public interface SelectionCallback {
        void apply(Labeled[] nodes);
    }

    /**
     * Used in modes 30 and 31 for drive trees. dirId is the target folder's display label. nodeId
     * is null when the typed name is new, otherwise the label of the node with that name. For new
     * names mimeType is guessed from the name.
     */
    public interface PathCallback {
        void apply(String dirId, String nodeId, String name, String mimeType);
    }

    public interface ViewCallback {
        void apply(View v);
    }

    private static final int defaultLayout = LayoutIds.fileDialog;
    private int layoutResId = defaultLayout;
    /**
     * Set by create(), which throws on a second call, so each FileDialog yields at most one
     * dialog.
     */
    private boolean dialogCreated = false;
    /**
     * Set through setAccessor. Every drive operation and every click on a drive row throws
     * IllegalStateException while it is null.
     */
    private StorageCallbacks storageCallbacks = null;

    private DialogManager dialogManager;
    /**
     * Set when the builder is created; setMode, setLayoutType, the flag setters and
     * setFilterConfig throw once it is true.
     */
    private boolean dialogShown;
    /**
     * Toggled by the negative button in mode 20 and reset to false whenever configureDialog runs.
     */
    private boolean multiSelect;
    /**
     * Only the lower 16 bits are read, through dialogMode; the handled values are 10, 11, 20, 30
     * and 31. initFromEntry sets it to 10 by default.
     */
    private int filterMode;
    /**
     * A value of 0 for any of these three makes configureDialog fall back to its default label.
     */
    private int positiveResId = 0;
    private int neutralResId = 0;
    private int negativeResId = 0;
    /**
     * True only in modes 11 and 31. While false, setCancelEnabled leaves the negative button
     * alone.
     */
    private boolean hasPathBar;
    /**
     * Only the dialog matching isUseSupportDialog is ever assigned. activeDialog, positiveButton
     * and negativeButton read the matching field.
     */
    private AlertDialog platformDialog = null;
    private androidx.appcompat.app.AlertDialog supportDialog = null;

    // 画面要素
    private ViewGroup pathBar;
    private TextView pathText;
    private EditText nameEdit;
    private TextView extensionLabel;
    private Spinner extensionSpinner;
    private ListView listView;
    /**
     * The root passed to the constructor. After openEntry changes the adapter's root, currentEntry
     * no longer returns this.
     */
    private FileNode rootEntry;

    /**
     * Stays null unless setFilterConfig or one of its wrappers is called. It is passed to every
     * expandChildren call.
     */
    private FilterSpec filterSpec = null;
    /**
     * 0 expands folders in place on click and 100 replaces the list root with the clicked folder.
     * initFromEntry sets 0.
     */
    private int entryMode;
    /**
     * 1 hides the indent scroll bar but keeps the fading edge, 2 hides both, and any other value
     * keeps the view's defaults.
     */
    private int layoutType = 0;
    /**
     * typeFlags builds the menu for long-clicked directories. filterFlags drives handleItemAction
     * for long-clicked files.
     */
    private int typeFlags = 0;
    private int filterFlags = 0;
    /**
     * Derived in setFilterConfig. It turns on the extension spinner and the split of names into
     * base and extension.
     */
    private boolean hasExtensions;
    /**
     * Becomes true at the end of list setup in buildContentView. Navigation requested before then
     * is kept in pendingPath or pendingFilter.
     */
    private boolean listReady;
    /**
     * When true and the action came from the replaced button handler, an existing target name asks
     * for confirmation before the callback runs.
     */
    private boolean positiveConfirm = true;
    private boolean negativeConfirm = true;

    // 状態
    private FileNode selectedEntry;
    /**
     * Remembers the last clicked directory, so that a second consecutive click on a non-expandable
     * folder collapses it.
     */
    private FileNode clickedEntry;
    /**
     * Filled into the name field the next time a directory row is selected in modes 30 or 31, then
     * cleared. Set by navigateByName or setPendingName.
     */
    private String pendingSelectName;

    /**
     * Created lazily in buildContentView unless setAdapterAndListener supplied one first.
     */
    private IndentedTextAdapter adapter;
    private String authority;
    /**
     * Both are replayed once the list is ready. If both are set, only the path is followed.
     */
    private String pendingPath;
    private PathFinder.NodeMatcher pendingFilter;

    // コールバック
    private ViewCallback viewCallback = null;
    private EntriesCallback entriesCallback = null;
    private EntriesCallback negativeEntriesCallback = null;

    private EntryCallback entryCallback = null;
    private EntryCallback negativeEntryCallback = null;
    private FileOpCallback fileOpCallback = null;
    private FileCallback fileCallback = null;
    private PathCallback pathCallback = null;
    private PathCallback negativePathCallback = null;
    private SelectionCallback selectionCallback = null;
    private SelectionCallback negativeSelectionCallback = null;
    /**
     * Created fresh in configureDialog. It holds the move or copy source between the Move or Copy
     * menu item and Paste.
     */
    private SelectionState selectionState = null;

    /**
     * Missing nodes get the missing icon before any other check. Directories get an open or closed
     * folder, and everything else the file icon. For example, an expanded existing folder on the
     * selected row returns openFolderSelected, and a node that is not a FileNode returns 0.
     */
    private final static IndentedTextAdapter.IconProvider iconResolver = new IndentedTextAdapter.IconProvider() {
        @Override
        public int getIcon(TreeNode node, boolean selected) {
            if (node instanceof FileNode) {
                FileNode item = (FileNode) node;
                if (!item.exists()) {
                    return IconIds.missing;
                }
                if (item.isDirectory()) {
                    if (item.isExpanded()) {
                        return selected ? IconIds.openFolderSelected : IconIds.openFolder;
                    } else {
                        return selected ? IconIds.folderSelected : IconIds.folder;
                    }
                }
                return selected ? IconIds.fileSelected : IconIds.file;
            }
            return 0;
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Runs before the type check, so a row that is not a FileNode still clears the path
            // and name fields and disables the buttons.
            updateButtons(position);
            TreeNode node = adapter.getItem(position);
            if (!(node instanceof FileNode)) {
                selectedEntry = null;
                return;
            }
            FileNode item = (FileNode) node;
            selectedEntry = item;
            // Every click on a drive row needs an accessor, because markAsChecked throws without
            // one.
            if (item instanceof DriveFileNode) {
                markAsChecked((DriveFileNode) item);
            }
            // Only entryMode values 0 and 100 act on the click; any other value just records the
            // selection.
            switch (entryMode) {
                case 0: {
                    if (item.isDirectory()) {
                        // An expandable folder is expanded one level and refreshed. A
                        // non-expandable folder other than the root is recorded on the first click
                        // and collapsed when the same row is clicked again right after.
                        if (item.isExpandable()) {
                            expandOneLevel(item);
                            item.refresh();
                            clickedEntry = item;
                        } else if (item != currentEntry()) {
                            if (item == clickedEntry) {
                                // second click
                                item.collapse();
                            } else {
                                // first click
                                clickedEntry = item;
                            }
                        }
                        // In multi-select a folder click unchecks its row, so only files remain
                        // part of the selection.
                        if (multiSelect)
                            listView.setItemChecked(position, false);
                        // The adapter rebuilds its rows so that the expand or collapse shows up.
                        adapter.reload();
                    }
                    break;
                }
                case 100: {
                    if (item.isDirectory()) {
                        openEntry(item);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * The cast follows the root's kind: kind 1 gives the local file menu, kind 16 the drive menu.
     * Any other kind returns true, which consumes the long click without showing a menu.
     */
    private boolean buildContextMenu(FileNode node, int filterFlags) {
        switch (currentEntryType()) {
            case 1: {
                return buildFileMenu((FileNodeImpl) node, filterFlags);
            }
            case 16: {
                return buildFolderMenu((DriveFileNode) node, filterFlags);
            }
        }
        return true;
    }

    /**
     * Serves every drive node, folders and files alike. Each menu item is added only when its flag
     * bit is set in filterFlags, and most items also require the node to be writable.
     */
    private boolean buildFolderMenu(DriveFileNode entry, int filterFlags) {
        List<ListDialog.ListItem> items = new ArrayList<>();
        // opening is not supported here
        if (SizeFormatter.hasFlags(filterFlags, 1)) {
            throw new IllegalArgumentException("not supported");
        }
        // sharing is not supported here
        if (SizeFormatter.hasFlags(filterFlags, 16)) {
            throw new IllegalArgumentException("not supported");
        }
        if (SizeFormatter.hasFlags(filterFlags, 131072)) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuNewDriveFolder)) {
                @Override
                protected void onSelected() {
                    promptNewFolder(entry);
                }
            });
        }
        if (SizeFormatter.hasFlags(filterFlags, 1048576) && !entry.isReadOnly()) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuRename)) {
                @Override
                protected void onSelected() {
                    promptRename(entry);
                }
            });
        }
        if (SizeFormatter.hasFlags(filterFlags, 8388608) && !entry.isReadOnly()) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuDelete)) {
                @Override
                protected void onSelected() {
                    confirmRemove(entry);
                }
            });
        }
        if (SizeFormatter.hasFlags(filterFlags, 4194304) && !entry.isReadOnly()) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuTrash)) {
                @Override
                protected void onSelected() {
                    confirmTrash(entry);
                }
            });
        }
        // Move only records the source in selectionState. Nothing is moved until Paste is chosen
        // on a folder.
        if (SizeFormatter.hasFlags(filterFlags, 16777216) && !entry.isReadOnly()) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuMove)) {
                @Override
                protected void onSelected() {
                    if (selectionState != null) {
                        selectionState.action = SelectionState.MOVE_SRC;
                        selectionState.entry = entry;
                    }
                }
            });
        }
        // Copy is offered for files only and, unlike Move, also for read-only ones.
        if (SizeFormatter.hasFlags(filterFlags, 16777216) && !entry.isDirectory()) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuCopy)) {
                @Override
                protected void onSelected() {
                    if (selectionState != null) {
                        selectionState.action = SelectionState.COPY_SRC;
                        selectionState.entry = entry;
                    }
                }
            });
        }
        // Paste appears only on folders and only while a move or copy source is pending.
        if (SizeFormatter.hasFlags(filterFlags, 16777216)
                && selectionState.action != SelectionState.NONE
                && entry.isDirectory()) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuPaste)) {
                @Override
                protected void onSelected() {
                    applyPaste(entry);
                }
            });
        }
        if (SizeFormatter.hasFlags(filterFlags, 268435456) && !entry.isReadOnly()) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuInfo)) {
                @Override
                protected void onSelected() {
                    showItemInfo(entry);
                }
            });
        }
        ListDialog.ListItem[] array = new ListDialog.ListItem[items.size()];
        items.toArray(array);
        // An empty menu returns false, so the long click is not consumed and no dialog opens.
        if (array.length > 0) {
            DialogBuilder dialog = new ListDialog(getContext(), 0, array);
            dialog.setUseSupportDialog(isUseSupportDialog());
            DialogController ctrl = new DialogController(dialogManager, dialog);
            ctrl.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Local counterpart of the drive menu. Open and Share prefer the caller's callbacks and
     * otherwise go through ShareUtils with the configured authority.
     */
    private boolean buildFileMenu(FileNodeImpl entry, int filterFlags) {
        List<ListDialog.ListItem> items = new ArrayList<>();
        if (SizeFormatter.hasFlags(filterFlags, 1)) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuOpen)) {
                @Override
                protected void onSelected() {
                    if (fileOpCallback != null) {
                        fileOpCallback.apply(new File(entry.getPath()));
                    } else {
                        ShareUtils.viewFile(getContext(), authority,
                                new File(entry.getPath()));
                    }
                }
            });
        }
        if (SizeFormatter.hasFlags(filterFlags, 16)) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuShare)) {
                @Override
                protected void onSelected() {
                    if (fileCallback != null) {
                        fileCallback.apply(new File(entry.getPath()));
                    } else {
                        ShareUtils.shareFiles(getContext(), authority, new File[]{new File(
                                        entry.getPath()
                                )},
                                null, null);
                    }
                }
            });
        }
        // New Folder is offered only on directories, because promptCreateEntry creates the folder
        // inside the given entry.
        if (SizeFormatter.hasFlags(filterFlags, 131072) && entry.isDirectory()) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuNewFolder)) {
                @Override
                protected void onSelected() {
                    promptCreateEntry(entry);
                }
            });
        }
        // Delete asks first; confirmDelete deletes on the device right in the OK handler.
        if (SizeFormatter.hasFlags(filterFlags, 8388608)) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuDelete)) {
                @Override
                protected void onSelected() {
                    confirmDelete(entry);
                }
            });
        }
        if (SizeFormatter.hasFlags(filterFlags, 268435456)) {
            items.add(new ListDialog.ListItem(getString(ResIds.menuInfo)) {
                @Override
                protected void onSelected() {
                    showEntryDetails(entry);
                }
            });
        }
        ListDialog.ListItem[] array = new ListDialog.ListItem[items.size()];
        items.toArray(array);
        if (array.length > 0) {
            DialogBuilder dialog = new ListDialog(getContext(), 0, array);
            dialog.setUseSupportDialog(isUseSupportDialog());
            DialogController ctrl = new DialogController(dialogManager, dialog);
            ctrl.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enables the positive button of a name prompt only while its text is non-empty. It reacts
     * only to edits, so text set before it is attached does not change the button.
     */
    private static class ButtonEnablingWatcher implements TextWatcher {
        final DialogController controller;

        ButtonEnablingWatcher(DialogController ctrl) {
            controller = ctrl;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            controller.setButtonEnabled(DialogInterface.BUTTON_POSITIVE,
                    s.length() > 0
            );
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @SuppressLint("InflateParams")
    private View buildContentView(LayoutInflater inflater) {
        // Inflated without a parent because the dialog attaches the view through setView.
        ViewGroup panel = (ViewGroup) inflater.inflate(layoutResId, null);
        pathBar = panel.findViewById(ViewIds.pathBar);
        pathText = panel.findViewById(ViewIds.pathText);
        nameEdit = panel.findViewById(ViewIds.baseNameEdit);
        extensionSpinner = panel.findViewById(ViewIds.extensionSpinner);
        extensionLabel = panel.findViewById(ViewIds.extensionLabel);
        listView = panel.findViewById(ViewIds.list);
        HorizontalScrollView indent = panel.findViewById(ViewIds.indentScroll);
        // The path bar, extension controls and name field start hidden or empty; updateButtons
        // reveals and fills them for modes 30 and 31.
        pathBar.setVisibility(View.GONE);
        pathText.setText("");
        nameEdit.setText("");
        nameEdit.addTextChangedListener(nameWatcher);
        // Separators are removed from typed or pasted text, so "a/b" becomes "ab" when
        // File.separator is "/", and a name can never add a path level.
        nameEdit.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(
                            CharSequence source,
                            int start, int end, Spanned dest,
                            int dstart, int dend
                    ) {
                        String src = source.toString();
                        if (src.contains(File.separator)) {
                            return src.replace(File.separator, "");
                        } else {
                            return source;
                        }
                    }
                }
        });
        extensionSpinner.setVisibility(View.GONE);
        extensionLabel.setVisibility(View.GONE);
        listView.setDivider(null);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The spinner lists the filter's extensions in order, so spinner positions match
        // findExtension results.
        if (hasExtensions) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                    getContext(),
                    android.R.layout.simple_spinner_item,
                    filterSpec.getExtensionFilter().getExtensions()
            );
            extensionSpinner.setAdapter(dataAdapter);
        }
        switch (layoutType) {
            case 1:
                indent.setHorizontalScrollBarEnabled(false);
                indent.setHorizontalFadingEdgeEnabled(true);
                break;
            case 2:
                indent.setHorizontalScrollBarEnabled(false);
                indent.setHorizontalFadingEdgeEnabled(false);
                break;
        }
        // On the first build the root is expanded one level and refreshed before it becomes the
        // adapter's root; an adapter set earlier is reused as it is.
        if (adapter == null && rootEntry != null) {
            expandOneLevel(rootEntry);
            rootEntry.refresh();
            adapter = createAdapter(getContext(), rootEntry);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        // Set before the pending navigation below, so navigateToPath acts on the list now instead
        // of storing the request again.
        listReady = true;
        if (viewCallback != null) {
            viewCallback.apply(panel);
        }
        // Both requests start with 100 retries of 100 ms each.
        if (pendingPath != null) {
            navigateToPath(pendingPath, 100);
            pendingPath = null;
        } else if (pendingFilter != null) {
            navigateWithFilter(pendingFilter, 100);
            pendingFilter = null;
        }
        Button openBtn = panel.findViewById(ViewIds.openDirButton);
        openBtn.setOnClickListener(openDirClickListener);
        return panel;
    }

    /**
     * Returns the root's kind: 1 selects the local paths and 16 the drive paths in the action
     * handlers. With no root it returns 0, which matches neither.
     */
    private int currentEntryType() {
        FileNode root = currentEntry();
        if (root != null) {
            return root.getKind();
        } else {
            return 0;
        }
    }

    /**
     * Example: "report" with "pdf" selected gives "report.pdf". Without extensions or without a
     * selection the field text is returned as it is.
     */
    private String currentInputName() {
        if (hasExtensions) {
            Object obj = extensionSpinner.getSelectedItem();
            if (obj != null) {
                return nameEdit.getText().toString() + "." + obj.toString();
            }
        }
        return nameEdit.getText().toString();
    }

    /**
     * Completes a pending move or copy into the destination folder. If the destination already
     * holds the source's name, or the source already lives there, it only shows the name-exists
     * toast and the pending action is kept.
     */
    private void applyPaste(DriveFileNode entry) {
        if (selectionState == null) {
            return;
        }
        DriveFileNode src = (DriveFileNode) selectionState.entry;
        String name = src.getName();
        // The destination folder is searched for a node with the source's name, using the same
        // rules as rename.
        NameSearchVisitor visitor = new NameSearchVisitor(name);
        try {
            entry.accept(visitor);
        } catch (VisitorException e) {
            e.printStackTrace();
        }
        if (!visitor.hasMatch()) {
            switch (selectionState.action) {
                case SelectionState.MOVE_SRC: {
                    // The source's parent id is compared with the destination's label, so pasting
                    // into the folder it came from falls through to the toast.
                    String srcLabel = src.getParentId();
                    String dstLabel = entry.getDisplayLabel();
                    if (!srcLabel.equals(dstLabel)) {
                        // Arguments: the source's label, its old parent and the new parent. The
                        // pending state is then cleared, so a second Paste no longer shows.
                        storageCallbacks.moveItem(src.getDisplayLabel(), srcLabel, dstLabel, null);
                        selectionState.action = SelectionState.NONE;
                        selectionState.entry = null;
                        return;
                    }
                    break;
                }
                case SelectionState.COPY_SRC: {
                    String srcLabel = src.getParentId();
                    String dstLabel = entry.getDisplayLabel();
                    if (!srcLabel.equals(dstLabel)) {
                        // copyItem takes the destination first, then the name and the source
                        // label, an order unlike moveItem's.
                        storageCallbacks.copyItem(dstLabel, src.getName(), src.getDisplayLabel(), null);
                        selectionState.action = SelectionState.NONE;
                        selectionState.entry = null;
                        return;
                    }
                    break;
                }
                default: {
                    // Reached only if Paste ran while no move or copy was pending.
                    throw new IllegalStateException("no state");
                }
            }
        }
        Toast.makeText(getContext(), ResIds.nameExists, Toast.LENGTH_LONG).show();
    }

    /**
     * Validates the new name, checks the entry's siblings for the same name, and then passes the
     * entry's label and the name to storageCallbacks.renameItem. Requires setAccessor.
     */
    final void applyRename(DriveFileNode entry, String name) {
        if (storageCallbacks == null) {
            throw new IllegalStateException("GDAccessor null");
        }
        // An empty name, or one with a separator, is refused with a toast before any lookup.
        if (name.length() == 0 || name.contains(File.separator)) {
            Toast.makeText(getContext(), "I'm sorry, but I can't...", Toast.LENGTH_SHORT).show();
            return;
        }
        DriveFileNode dirEntry = (DriveFileNode) entry.getParentNode();
        NameSearchVisitor visitor = new NameSearchVisitor(name);
        try {
            dirEntry.accept(visitor);
        } catch (VisitorException e) {
            e.printStackTrace();
        }
        if (visitor.hasMatch()) {
            Toast.makeText(getContext(), ResIds.nameExists, Toast.LENGTH_LONG).show();
            return;
        }
        storageCallbacks.renameItem(entry.getDisplayLabel(), name, null);
    }

    /**
     * Creates a drive folder named name next to or inside entry after the same validation and
     * duplicate check as rename.
     */
    final void applyNewFolder(final DriveFileNode entry, final String name) {
        if (storageCallbacks == null) {
            throw new IllegalStateException("GDAccessor null");
        }
        if (name.length() == 0 || name.contains(File.separator)) {
            Toast.makeText(getContext(), "I'm sorry, but I can't...", Toast.LENGTH_SHORT).show();
            return;
        }
        // When a file is given, the new folder goes into the file's parent.
        final DriveFileNode dirEntry = entry.isDirectory() ? entry : (DriveFileNode) entry.getParentNode();
        NameSearchVisitor visitor = new NameSearchVisitor(name);
        try {
            dirEntry.accept(visitor);
        } catch (VisitorException ex) {
            ex.printStackTrace();
        }
        if (visitor.hasMatch()) {
            Toast.makeText(getContext(), ResIds.folderExists, Toast.LENGTH_LONG).show();
            return;
        }
        // The request goes to the parent's label; the list is not reloaded here.
        storageCallbacks.createFolder(dirEntry.getDisplayLabel(), name, null);
    }

    /**
     * The tree is reloaded and the buttons recomputed only when delete succeeds and the entry has
     * a parent. Otherwise nothing changes.
     */
    private void applyDelete(FileNode entry) {
        // The parent is read before the delete, and the tree is only changed when there is one.
        FileNode parent = entry.getParentNode();
        if (entry.delete() && parent != null) {
            entry.removeFromParent();
            adapter.reload();
            refreshSelection();
        }
    }

    /**
     * Matches only DriveFileNode nodes whose name equals the given one exactly, case included.
     * Local nodes never match.
     */
    private static class NameSearchVisitor extends NodeSearch {
        final String name;

        NameSearchVisitor(String n) {
            super(0x15);
            name = n;
        }

        @Override
        protected boolean matches(TreeNode node) {
            if (node instanceof DriveFileNode) {
                DriveFileNode item = (DriveFileNode) node;
                return item.getName().equals(name);
            }
            return false;
        }
    }

    /**
     * Gathers every checked row that is a FileNode, in ascending position order. It always returns
     * true, so the dialog closes even when nothing was checked and the callback was skipped.
     */
    private boolean applyToCheckedEntries(EntriesCallback callback) {
        List<FileNode> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); ++i) {
            if (checked.valueAt(i)) {
                TreeNode node = adapter.getItem(checked.keyAt(i));
                if (node instanceof FileNode) {
                    FileNode item = (FileNode) node;
                    selected.add(item);
                }
            }
        }
        int count = selected.size();
        if (count > 0) {
            FileNode[] array = new FileNode[count];
            selected.toArray(array);
            callback.apply(array);
        }
        return true;
    }

    /**
     * Drive counterpart: it passes each checked row's file-id source. It also returns true even
     * when nothing was collected.
     */
    private boolean applyToCheckedItems(SelectionCallback callback) {
        List<Labeled> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); ++i) {
            if (checked.valueAt(i)) {
                TreeNode node = adapter.getItem(checked.keyAt(i));
                if (node instanceof DriveFileNode) {
                    DriveFileNode item = (DriveFileNode) node;
                    selected.add(item.getFileIdSource());
                }
            }
        }
        int count = selected.size();
        if (count > 0) {
            Labeled[] array = new Labeled[count];
            selected.toArray(array);
            callback.apply(array);
        }
        return true;
    }

    /**
     * Uses the single checked row. No checked row, or a row that is not a FileNode, still returns
     * true without calling the callback.
     */
    private boolean applyToSelected(EntriesCallback callback) {
        int position = listView.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            return true;
        }
        TreeNode node = adapter.getItem(position);
        if (node instanceof FileNode) {
            FileNode item = (FileNode) node;
            callback.apply(new FileNode[]{item});
        }
        return true;
    }

    private boolean applyToSelectedItem(SelectionCallback callback) {
        int position = listView.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            return true;
        }
        TreeNode node = adapter.getItem(position);
        if (node instanceof DriveFileNode) {
            DriveFileNode item = (DriveFileNode) node;
            callback.apply(new Labeled[]{item.getFileIdSource()});
        }
        return true;
    }

    /**
     * Save flow for local trees. The path bar names the parent directory, and the name comes from
     * the field plus the spinner's extension. Returning false keeps the dialog open.
     */
    private boolean applyEntryAction(EntryCallback callback, boolean isOk) {
        String fieldPath = pathText.getText().toString();
        String name = currentInputName();
        FileNode root = currentEntry();
        if (root == null) {
            throw new IllegalStateException("root null");
        }
        // The path bar text was produced by updateButtons, so it should resolve to a directory;
        // otherwise this throws.
        final FileNode parent = root.find(fieldPath, true);
        if (parent == null || !parent.isDirectory()) {
            throw new IllegalStateException("no parent");
        }
        FileNode exists = parent.find(fieldPath + File.separator + name, true);
        // Validation comes after the lookup. A bad name only shows a toast and returns false, so
        // the user can fix it.
        if (name.length() == 0 || name.contains(File.separator)) {
            Toast.makeText(getContext(), "I'm sorry, but I can't...", Toast.LENGTH_SHORT).show();
            return false;
        }
        // With confirmation the callback waits for OK in the overwrite dialog, and that runnable
        // dismisses the main dialog itself. That is why false is returned here.
        if (exists != null) {
            if (isOk) {
                Runnable listener = new Runnable() {
                    @Override
                    public void run() {
                        // The callback receives the parent directory, not the existing node.
                        callback.apply(parent, name, false);
                        activeDialog().dismiss();
                    }
                };
                showConfirmDialog(exists.getName(),
                        exists.getLastModified(), listener
                ).show();
                return false;
            } else {
                callback.apply(parent, name, false);
                return true;
            }
        }
        callback.apply(parent, name, false);
        return true;
    }

    /**
     * selectedEntry must be a DriveFileNode here. Both callers pass false for emptyNameTakesFolder,
     * so exists means the typed name equals the selected item's name.
     */
    private boolean applyPathAction(PathCallback callback, boolean emptyNameTakesFolder, boolean isOk) {
        DriveFileNode item = (DriveFileNode) selectedEntry;
        boolean isDirectory = item.isDirectory();
        String typed = currentInputName();
        String name = item.getName();
        // Because both callers pass false, exists is true when the typed name equals the selected
        // item's name, for example "a.txt" typed while a.txt is selected. The selected item is
        // then the one to overwrite.
        boolean exists = isDirectory && emptyNameTakesFolder ? typed.length() == 0 : typed.equals(name);
        FileNode root;
        // A selected folder is the target directory and a selected file's parent is. If neither
        // gives a node, the current root is used.
        if (isDirectory) {
            root = item;
        } else {
            root = item.getParentNode();
        }
        if (root == null) {
            root = currentEntry();
            if (root == null) {
                throw new IllegalStateException("root null");
            }
        }
        final String directoryId = root.getDisplayLabel();
        // The existing node is reported with its own label, name and mime type.
        if (exists) {
            if (isOk) {
                Runnable listener = new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(directoryId, item.getDisplayLabel(), item.getName(),
                                item.getMimeType()
                        );
                        activeDialog().dismiss();
                    }
                };
                showOverwriteDialog(item.getName(), item.getLastModified(), listener).show();
                return false;
            } else {
                callback.apply(directoryId, item.getDisplayLabel(), item.getName(), item.getMimeType());
                return true;
            }
        }
        // If the typed name differs from the selection, the target directory is searched for it so
        // that another node with that name is still detected.
        NameSearchVisitor visitor = new NameSearchVisitor(typed);
        try {
            root.accept(visitor);
        } catch (VisitorException e) {
            e.printStackTrace();
        }
        // For a new name the node id is null and the mime type is guessed from the typed name.
        final boolean isReplace = visitor.hasMatch();
        if (!isReplace) {
            callback.apply(directoryId, null, typed,
                    ShareUtils.getMimeTypeForName(typed, '/')
            );
            return true;
        } else {
            // The first match is taken as the node that will be replaced.
            final DriveFileNode file = (DriveFileNode) visitor.getMatches().get(0);
            if (isOk) {
                Runnable listener = new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(directoryId, file.getDisplayLabel(), file.getName(),
                                file.getMimeType()
                        );
                        activeDialog().dismiss();
                    }
                };
                showOverwriteDialog(file.getName(), file.getLastModified(), listener).show();
                return false;
            } else {
                callback.apply(directoryId, file.getDisplayLabel(), file.getName(),
                        file.getMimeType()
                );
                return true;
            }
        }
    }

    /**
     * Besides installing the adapter, on drive trees each change saves the checked row's label,
     * clears the checks and reselects that label 100 ms later. While refreshing is true,
     * scheduleSelectByName stores its name in savedName instead, so the delayed reselect uses the
     * later request.
     */
    public void setAdapterAndListener(IndentedTextAdapter value) {
        adapter = value;
        value.setOnChangeListener(new TreeListAdapter.OnChangeListener() {
            @Override
            public void onChanged(TreeNode parent, TreeNode child) {
                if (currentEntryType() == 16 && listView != null) {
                    int position = listView.getCheckedItemPosition();
                    if (position >= 0) {
                        // The cast assumes every row of a drive tree is a DriveFileNode.
                        DriveFileNode selected = (DriveFileNode) adapter.getItem(position);
                        if (selected != null) {
                            savedName = selected.getDisplayLabel();
                        }
                    }
                    listView.clearChoices();
                    refreshing = true;
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (savedName != null) {
                                selectByName(savedName);
                                savedName = null;
                            }
                            refreshing = false;
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Runs each time the dialog is shown. It re-expands the root with the filter, reloads, clears
     * all checks and recomputes the buttons for no selection, so the dialog opens with its accept
     * buttons disabled.
     */
    private void clearSelectionState() {
        FileNode root = currentEntry();
        if (root == null) {
            return;
        }
        root.expandChildren(-1, filterSpec);
        adapter.reload();
        listView.clearChoices();
        refreshSelection();
    }

    private void expandOneLevel(FileNode entry) {
        entry.expandChildren(1, filterSpec);
    }

    /**
     * Every row equal to the target is checked and scrolled to. Both steps are posted, so they run
     * after the adapter reload that usually comes just before.
     */
    private void selectEntry(@NonNull FileNode target) {
        for (int position = 0; position < adapter.getCount(); position++) {
            // The cast assumes every row is a FileNode.
            FileNode item = (FileNode) adapter.getItem(position);
            if (item.equals(target)) {
                final int p = position;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setItemChecked(p, true);
                        selectedEntry = item;
                        updateButtons(p);
                    }
                });
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(p);
                    }
                });
            }
        }
    }

    /**
     * Asks for one sync of the clicked folder, or of a file's parent, the first time it is
     * touched. The node is then marked, so later clicks inside it send nothing. A root without a
     * parent is skipped.
     */
    private void markAsChecked(DriveFileNode item) {
        if (storageCallbacks == null) {
            throw new IllegalStateException("GDAccessor null");
        }
        DriveFileNode root = item.isDirectory() ? item : (DriveFileNode) item.getParentNode();
        if (root == null) {
            return;
        }
        if (!root.isMarked()) {
            storageCallbacks.syncItem(root.getDisplayLabel(), 1, null);
            root.setMarked(true);
        }
    }

    /**
     * In multi-select the lowest checked position drives the buttons, because checkedPosition
     * scans keys in ascending order.
     */
    private void refreshSelection() {
        updateButtons(multiSelect ? checkedPosition() : listView.getCheckedItemPosition());
    }

    /**
     * Returns false when the finder throws or finds nothing, which lets the navigate methods retry
     * later. On success the rows are reloaded before selecting, so the found node has a row.
     */
    private boolean navigateEntry(FileNode start, PathFinder finder) {
        try {
            start.accept(finder);
        } catch (VisitorException e) {
            e.printStackTrace();
            return false;
        }
        FileNode item = finder.getResult();
        if (item != null) {
            if (adapter != null) adapter.reload();
            selectEntry(item);
            return true;
        }
        return false;
    }

    /**
     * With extensions the name is split into base and spinner index. For example, if findExtension
     * finds the extension of "photo.jpg" at index 2, the field gets stripExtension's result and
     * the spinner goes to 2. With no match the whole name is shown and the spinner is cleared. The
     * cursor is always put at the end.
     */
    private void setNameText(String name) {
        if (hasExtensions) {
            ExtensionMatcher f = filterSpec.getExtensionFilter();
            int position = f.findExtension(name);
            if (position >= 0) {
                String value = f.stripExtension(position, name);
                nameEdit.setText(value);
                nameEdit.setSelection(value.length());
                extensionSpinner.setSelection(position);
            } else {
                nameEdit.setText(name);
                nameEdit.setSelection(name.length());
                extensionSpinner.setSelection(-1);
            }

        } else {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
    }

    private void updateButtons(int position) {
        // An invalid or out-of-range position, for example after rows were removed, falls to the
        // branch that clears everything.
        if (position != ListView.INVALID_POSITION && position < adapter.getCount()) {
            TreeNode item = adapter.getItem(position);
            if (!(item instanceof FileNode)) {
                pathText.setText("");
                nameEdit.setText("");
                setAcceptEnabled(false);
                setCancelEnabled(false);
                return;
            }
            FileNode it = (FileNode) item;
            switch (dialogMode()) {
                // Modes 10 and 11 allow accept and cancel only on a file row; cancel changes only
                // in mode 11, because of hasPathBar.
                case 10:
                case 11: {
                    pathBar.setVisibility(View.GONE);
                    if (it.isDirectory()) {
                        setAcceptEnabled(false);
                        setCancelEnabled(false);
                    } else {
                        setAcceptEnabled(true);
                        setCancelEnabled(true);
                    }
                    break;
                }
                case 20:
                    pathBar.setVisibility(View.GONE);
                    // In multi-select, accept follows hasCheckedFile.
                    setAcceptEnabled(multiSelect ? hasCheckedFile() : !it.isDirectory());
                    break;
                // Modes 30 and 31 show the path bar. A directory row puts its own path into it; a
                // file row puts its parent's path and copies the file name into the name field.
                case 30:
                case 31: {
                    pathBar.setVisibility(View.VISIBLE);
                    if (hasExtensions) {
                        extensionSpinner.setVisibility(View.VISIBLE);
                        extensionLabel.setVisibility(View.VISIBLE);
                    } else {
                        extensionSpinner.setVisibility(View.GONE);
                        extensionLabel.setVisibility(View.GONE);
                    }
                    if (it.isDirectory()) {
                        String path = it.getPath();
                        // A trailing separator is added except for the bare root, so "/storage"
                        // becomes "/storage/" and "/" stays "/".
                        if (!File.separator.equals(path)) {
                            path += File.separator;
                        }
                        pathText.setText(path);
                        // A pending name is used once and then dropped, so later folder clicks
                        // keep whatever the user typed.
                        String pending = pendingSelectName;
                        if (pending != null) {
                            setNameText(pending);
                            pendingSelectName = null;
                        }
                    } else {
                        // A file row must have a parent node here.
                        String path = it.getParentNode().getPath();
                        if (!File.separator.equals(path)) {
                            path += File.separator;
                        }
                        pathText.setText(path);
                        setNameText(it.getName());
                    }
                    break;
                }
            }
        } else {
            pathText.setText("");
            nameEdit.setText("");
            setAcceptEnabled(false);
            setCancelEnabled(false);
            pathBar.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the entry's label to storageCallbacks.deleteItem. Requires setAccessor.
     */
    final void deleteEntry(FileNode entry) {
        if (storageCallbacks == null) throw new IllegalStateException("GDAccessor null");
        storageCallbacks.deleteItem(entry.getDisplayLabel(), null);
    }

    /**
     * Forwards the entry's label to trashItem with true; like deleteEntry it requires setAccessor.
     */
    final void trashEntry(FileNode entry) {
        if (storageCallbacks == null) throw new IllegalStateException("GDAccessor null");
        storageCallbacks.trashItem(entry.getDisplayLabel(), true, null);
    }

    /**
     * In multi-select it is true if any checked row is a file. In single-select it is true only if
     * the one checked row is a file.
     */
    private boolean hasCheckedFile() {
        if (multiSelect) {
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < checked.size(); ++i) {
                if (checked.valueAt(i)) {
                    TreeNode node = adapter.getItem(checked.keyAt(i));
                    if (node instanceof FileNode) {
                        FileNode item = (FileNode) node;
                        if (!item.isDirectory()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } else {
            int position = listView.getCheckedItemPosition();
            if (position == ListView.INVALID_POSITION) {
                return false;
            }
            TreeNode node = adapter.getItem(position);
            if (node instanceof FileNode) {
                return !((FileNode) node).isDirectory();
            }
            return false;
        }
    }

    /**
     * action is one of the three constants and entry is the source node. A successful paste resets
     * both, so Paste disappears from later menus.
     */
    private static class SelectionState {
        static final int NONE = 0;
        static final int MOVE_SRC = 1;
        static final int COPY_SRC = 2;

        int action = NONE;

        FileNode entry = null;
    }

    // the lower 16 bits of filterMode select the dialog mode
    private int dialogMode() {
        return filterMode & 0xffff;
    }

    /**
     * Drive removal. OK attaches a DeleteClickListener, which waits for the dialog to close before
     * calling deleteEntry. The message is the prompt, a blank line and the item's name.
     */
    private void confirmRemove(final FileNode item) {
        int id = item.isDirectory() ? ResIds.confirmDeleteFolder : ResIds.confirmDeleteFile;

        String message = getString(id) + "\n\n" + "  - " + item.getName();
        DialogBuilder builder = new CustomViewDialog(
                getContext(),
                getString(ResIds.confirmTitle),
                message
        );
        builder.setUseSupportDialog(isUseSupportDialog());
        builder.setButtons(ResIds.ok, 0, ResIds.cancel, new DeleteClickListener(this, item));
        new DialogController(dialogManager, builder).show();
    }

    /**
     * The entry becomes the list's root after one level is expanded, and from then on currentEntry
     * and currentEntryType follow it.
     */
    private void openEntry(FileNode entry) {
        expandOneLevel(entry);
        entry.refresh();
        adapter.replaceRoot(entry);
        refreshSelection();
    }

    /**
     * Same flow as confirmRemove but for trash: ConfirmClickListener calls trashEntry after
     * dismissal.
     */
    private void confirmTrash(final FileNode item) {
        String message = getString(ResIds.confirmTrash) + "\n\n" + "  - " + item.getName();
        DialogBuilder builder = new CustomViewDialog(
                getContext(),
                getString(ResIds.confirmTitle),
                message
        );
        builder.setUseSupportDialog(isUseSupportDialog());
        builder.setButtons(ResIds.ok, 0, ResIds.cancel, new ConfirmClickListener(this, item));
        new DialogController(dialogManager, builder).show();
    }

    /**
     * Local deletion. Unlike the drive confirmations, applyDelete runs directly in the click
     * handler instead of after dismissal.
     */
    private void confirmDelete(final FileNode item) {
        int id = item.isDirectory() ? ResIds.confirmDeleteFolder : ResIds.confirmDeleteFile;
        DialogBuilder builder = new CustomViewDialog(
                getContext(),
                getString(ResIds.confirmTitle),
                getFormattedString(id, item.getName())
        );
        builder.setUseSupportDialog(isUseSupportDialog());
        builder.setButtons(ResIds.ok, 0, ResIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    applyDelete(item);
                }
            }
        });
        new DialogController(dialogManager, builder).show();
    }

    private void selectPosition(final int position) {
        // An invalid or out-of-range position clears all checks, and updateButtons then disables
        // the buttons.
        if (position == ListView.INVALID_POSITION || position >= adapter.getCount()) {
            listView.clearChoices();
            updateButtons(position);
            return;
        }
        listView.setItemChecked(position, true);
        // Scrolling waits for layout. The first run invalidates the rows, and while a layout is
        // pending it retries every 100 ms. After the first run it tries up to 30 more times, then
        // gives up without scrolling.
        listView.post(new Runnable() {
            int attempts = 0;
            @Override
            public void run() {
                ++attempts;
                if (attempts == 1) listView.invalidateViews();
                if (listView.isLayoutRequested()) {
                    if (attempts <= 30) {
                        listView.postDelayed(this, 100);
                    }
                    return;
                }
                listView.setSelection(position);
            }
        });
        updateButtons(position);
    }

    /**
     * Selects the node at name under the current root. The path's last segment is stored as the
     * pending name, so in save modes the field shows that name even when a folder row ends up
     * selected.
     */
    private boolean navigateByName(String name) {
        FileNode root = currentEntry();
        if (root == null) {
            return false;
        }
        String simple = PathUtils.getLastSegment(name, root.getSeparatorChar());
        pendingSelectName = simple;
        return navigateEntry(root, new PathFinder(name, false));
    }

    private boolean navigateByFilter(PathFinder.NodeMatcher matcher) {
        FileNode root = currentEntry();
        if (root == null) {
            return false;
        }
        return navigateEntry(root, new PathFinder(matcher));
    }

    /**
     * Returns the controller unshown, so the caller shows it. The runnable runs only on OK. The
     * message is the prompt, the name, and the modification time in brackets in the default
     * locale's date-time format.
     */
    private DialogController showOverwriteDialog(
            String name, long lastModified,
            final Runnable r) {
        String message = getString(ResIds.confirmReplace)
                + "\n\n" + name + "\n [ "
                + SimpleDateFormat.getDateTimeInstance().format(new Date(lastModified))
                + " ]";
        DialogBuilder builder = new CustomViewDialog(
                getContext(),
                getString(ResIds.confirmTitle), message
        );
        builder.setUseSupportDialog(isUseSupportDialog());
        builder.setButtons(ResIds.ok, 0, ResIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) r.run();
            }
        });
        DialogController ctrl = new DialogController(dialogManager, builder);
        return ctrl;
    }

    /**
     * Details of a local entry. The size is scaled in steps of 1024 with the labels Byte, KB, MB
     * and GB.
     */
    private void showEntryDetails(final FileNode entry) {
        CustomViewDialog b = new CustomViewDialog(getContext(), ResIds.infoTitle, 0);
        b.setUseSupportDialog(isUseSupportDialog());
        b.setButtons(ResIds.ok, 0, 0, null);
        b.setLayout(LayoutIds.fileDetails, new CustomViewDialog.ViewInflatedListener() {
            @Override
            public void onViewInflated(View v) {
                TextView nameText = v.findViewById(ViewIds.nameText);
                TextView typeText = v.findViewById(ViewIds.typeText);
                TextView locText = v.findViewById(ViewIds.locationText);
                TextView sizeText = v.findViewById(ViewIds.sizeText);
                TextView dateText = v.findViewById(ViewIds.dateText);
                nameText.setText(entry.getName());
                typeText.setText(entry.isDirectory() ? ResIds.typeFolder : ResIds.typeFile);
                locText.setText(entry.getLocation());
                sizeText.setText(SizeFormatter.formatSize(
                        entry.length(), 1024.0, 1.0, 1, new String[]{"Byte", "KB", "MB", "GB"}, null));
                dateText.setText(SimpleDateFormat.getDateTimeInstance().format(new Date(entry.getLastModified())));
            }
        });
        DialogController c = new DialogController(dialogManager, b);
        c.show();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so this returns the lowest checked
     * position, or INVALID_POSITION when none is checked.
     */
    private int checkedPosition() {
        SparseBooleanArray r = listView.getCheckedItemPositions();
        for (int i = 0; i < r.size(); ++i) {
            if (r.valueAt(i)) {
                return r.keyAt(i);
            }
        }
        return ListView.INVALID_POSITION;
    }

    /**
     * Drive details. The id line shows the display label. Folders get a fixed type text and an
     * empty size; files show the mime type, which assumes a DriveFileNode.
     */
    private void showItemInfo(final FileNode entry) {
        CustomViewDialog b = new CustomViewDialog(getContext(), ResIds.infoTitle, 0);
        b.setUseSupportDialog(isUseSupportDialog());
        b.setButtons(ResIds.ok, 0, 0, null);
        b.setLayout(LayoutIds.driveDetails, new CustomViewDialog.ViewInflatedListener() {
            @Override
            public void onViewInflated(View v) {
                TextView idText = v.findViewById(ViewIds.idText);
                TextView nameText = v.findViewById(ViewIds.nameText);
                TextView typeText = v.findViewById(ViewIds.typeText);
                TextView sizeText = v.findViewById(ViewIds.sizeText);
                TextView dateText = v.findViewById(ViewIds.dateText);
                idText.setText(entry.getDisplayLabel());
                nameText.setText(entry.getName());
                if (entry.isDirectory()) {
                    typeText.setText(ResIds.typeDriveFolder);
                } else {
                    typeText.setText(((DriveFileNode) entry).getMimeType());
                }
                sizeText.setText(entry.isDirectory() ? "" : SizeFormatter.formatSize(
                        entry.length(), 1024.0, 1.0, 1, new String[]{"Byte", "KB", "MB", "GB"}, null));
                dateText.setText(SimpleDateFormat.getDateTimeInstance().format(new Date(entry.getLastModified())));
            }
        });
        DialogController c = new DialogController(dialogManager, b);
        c.show();
    }

    /**
     * Asks for a new drive folder name with a default preselected. OK goes through
     * RenameClickListener, whose dismiss listener calls applyNewFolder. The watcher disables OK
     * while the field is empty.
     */
    private void promptNewFolder(final FileNode entry) {
        CustomViewDialog b = new CustomViewDialog(getContext(), ResIds.newDriveFolderTitle, 0);
        DialogController ctrl = new DialogController(dialogManager, b);
        ctrl.setSoftInputMode(5);
        final CharSequence name = getString(ResIds.defaultFolderName);
        b.setUseSupportDialog(isUseSupportDialog());
        b.setLayout(LayoutIds.nameInput, new CustomViewDialog.ViewInflatedListener() {
            @Override
            public void onViewInflated(View viewToInflate) {
                EditText edit = viewToInflate.findViewById(ViewIds.nameEdit);
                edit.setText(name);
                edit.setSelectAllOnFocus(true);
                edit.requestFocus();
                edit.setFilters(new InputFilter[]{
                        new InputFilter() {
                            @Override
                            public CharSequence filter(
                                    CharSequence source, int start, int end,
                                    Spanned dest, int dstart, int dend) {
                                String src = source.toString();
                                if (src.contains(File.separator)) {
                                    return src.replace(File.separator, "");
                                } else {
                                    return source;
                                }
                            }
                        }
                });
                ButtonEnablingWatcher watcher = new ButtonEnablingWatcher(ctrl);
                edit.addTextChangedListener(watcher);
            }
        });
        b.setButtons(ResIds.ok, 0, ResIds.cancel, new RenameClickListener(this, entry));
        ctrl.show();
    }

    /**
     * Local folder creation. There is no button watcher, so an empty name reaches createDirectory,
     * which rejects it with a toast.
     */
    private void promptCreateEntry(final FileNode entry) {
        CustomViewDialog b = new CustomViewDialog(getContext(), ResIds.newFolderTitle, 0);
        b.setUseSupportDialog(isUseSupportDialog());
        b.setLayout(LayoutIds.nameInput, new CustomViewDialog.ViewInflatedListener() {
            @Override
            public void onViewInflated(View viewToInflate) {
                EditText edit = viewToInflate.findViewById(ViewIds.nameEdit);
                edit.setFilters(new InputFilter[]{
                        new InputFilter() {
                            @Override
                            public CharSequence filter(
                                    CharSequence source, int start, int end,
                                    Spanned dest, int dstart, int dend) {
                                String src = source.toString();
                                if (src.contains(File.separator)) {
                                    return src.replace(File.separator, "");
                                } else {
                                    return source;
                                }
                            }
                        }
                });
            }
        });
        b.setButtons(ResIds.ok, 0, ResIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    EditText edit = ((Dialog) di).findViewById(ViewIds.nameEdit);
                    String name = edit.getText().toString();
                    createDirectory(entry, name);
                }
            }
        });
        new DialogController(dialogManager, b).show();
    }

    /**
     * Same shape as showOverwriteDialog with the overwrite prompt; applyEntryAction uses this one
     * for local saves.
     */
    private DialogController showConfirmDialog(String name, long lastModified, final Runnable r) {
        String message = getString(ResIds.confirmOverwrite)
                + "\n\n" + name + "\n [ "
                + SimpleDateFormat.getDateTimeInstance().format(new Date(lastModified))
                + " ]";
        DialogBuilder builder = new CustomViewDialog(
                getContext(),
                getString(ResIds.confirmTitle), message
        );
        builder.setUseSupportDialog(isUseSupportDialog());
        builder.setButtons(ResIds.ok, 0, ResIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) r.run();
                    }
                });
        DialogController ctrl = new DialogController(dialogManager, builder);
        return ctrl;
    }

    /**
     * Folders, or any node when there are no extensions, get a plain name field that
     * NameClickListener applies. Files with extensions get a base-name field and a spinner, and
     * ExtensionRenameClickListener rejoins them.
     */
    private void promptRename(final FileNode entry) {
        CustomViewDialog b = new CustomViewDialog(getContext(), ResIds.renameTitle, 0);
        DialogController ctrl = new DialogController(dialogManager, b);
        ctrl.setSoftInputMode(5);
        final String name = entry.getName();
        b.setUseSupportDialog(isUseSupportDialog());
        if (entry.isDirectory() || !hasExtensions) {
            b.setLayout(LayoutIds.nameInput, new CustomViewDialog.ViewInflatedListener() {
                @Override
                public void onViewInflated(View viewToInflate) {
                    EditText edit = viewToInflate.findViewById(ViewIds.nameEdit);
                    edit.setText(name);
                    edit.setSelectAllOnFocus(true);
                    edit.requestFocus();
                    edit.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            String src = source.toString();
                            if (src.contains(File.separator)) {
                                return src.replace(File.separator, "");
                            } else {
                                return source;
                            }
                        }
                    }});
                    ButtonEnablingWatcher watcher = new ButtonEnablingWatcher(ctrl);
                    edit.addTextChangedListener(watcher);
                }
            });
            b.setButtons(ResIds.ok, 0, ResIds.cancel, new NameClickListener(this, entry));
        } else {
            b.setLayout(LayoutIds.nameExtensionInput, new CustomViewDialog.ViewInflatedListener() {
                @Override
                public void onViewInflated(View v) {
                    // The current extension's index sets both the stripped base name and the
                    // spinner position, so an unchanged confirm rebuilds the same name.
                    ExtensionMatcher f = filterSpec.getExtensionFilter();
                    int position = f.findExtension(name);
                    String value = f.stripExtension(position, name);
                    EditText edit = v.findViewById(ViewIds.baseNameEdit);
                    edit.setText(value);
                    edit.setSelectAllOnFocus(true);
                    edit.requestFocus();
                    edit.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(
                                CharSequence source, int start, int end,
                                Spanned dest, int dstart, int dend
                        ) {
                            String src = source.toString();
                            if (src.contains(File.separator)) {
                                return src.replace(File.separator, "");
                            } else {
                                return source;
                            }
                        }
                    }});
                    ButtonEnablingWatcher watcher = new ButtonEnablingWatcher(ctrl);
                    edit.addTextChangedListener(watcher);
                    Spinner extensionSpinner = v.findViewById(ViewIds.extensionSpinner);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                            getContext(),
                            android.R.layout.simple_spinner_item,
                            filterSpec.getExtensionFilter().getExtensions()
                    );
                    extensionSpinner.setAdapter(dataAdapter);
                    extensionSpinner.setSelection(position);
                }
            });
            b.setButtons(ResIds.ok, 0, ResIds.cancel, new ExtensionRenameClickListener(this, entry));
        }
        ctrl.show();
    }

    // creates a directory with the given name inside entry
    private void createDirectory(final FileNode entry, String name) {
        if (name.length() == 0 || name.contains(File.separator)) {
            Toast.makeText(getContext(), "I'm sorry, but I can't...", Toast.LENGTH_SHORT).show();
            return;
        }
        // The node is attached to the tree only after makeDirectory succeeds, so a failed creation
        // leaves the list unchanged and shows a toast.
        FileNodeImpl node = new FileNodeImpl(entry.getPath(), name);
        if (node.makeDirectory()) {
            entry.appendChild(node);
            adapter.reload();
            refreshSelection();
        } else {
            Toast.makeText(getContext(), "I'm sorry, but I can't...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A long click checks the row and refreshes the buttons first. Files then go to
     * handleItemAction with filterFlags, and directories to the context menu with typeFlags. A row
     * that is not a FileNode returns false and leaves the click unconsumed.
     */
    private final AdapterView.OnItemLongClickListener itemLongClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(
                        AdapterView<?> parent, View v,
                        int position, long id
                ) {
                    TreeNode node = adapter.getItem(position);
                    if (!(node instanceof FileNode)) {
                        selectedEntry = null;
                        return false;
                    }
                    listView.setItemChecked(position, true);
                    updateButtons(position);
                    FileNode entry = (FileNode) node;
                    selectedEntry = entry;
                    if (!entry.isDirectory()) {
                        return handleItemAction(entry);
                    } else {
                        return buildContextMenu(entry, typeFlags);
                    }
                }
            };

    private final AbsListView.OnScrollListener scrollListener =
            new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(
                        AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount
                ) {
                    int last = adapter.getCount() - 1;
                    if (firstVisibleItem >= last) {
                        view.setSelection(last);
                    }
                }
            };

    /**
     * Passed to setButtons. With isOk false the handlers never ask for overwrite confirmation. The
     * neutral button matches no case and only closes the dialog, which AlertDialog does by
     * default.
     */
    private final DialogInterface.OnClickListener dialogClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE: {
                            handleNegativeAction(false);
                            break;
                        }
                        case DialogInterface.BUTTON_POSITIVE: {
                            handlePositiveAction(false);
                            break;
                        }
                    }
                }
            };

    /**
     * Installed in onShow over the default handler, so the dialog closes only when the action
     * returns true. Validation failures and pending confirmations keep it open.
     */
    private final View.OnClickListener positiveClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handlePositiveAction(true)) {
                        activeDialog().dismiss();
                    }
                }
            };

    private final View.OnClickListener negativeClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handleNegativeAction(true)) {
                        activeDialog().dismiss();
                    }
                }
            };

    /**
     * In modes 30 and 31, accept and cancel follow whether the name field has text; other modes
     * ignore edits.
     */
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int mode = dialogMode();
            if (mode == 30 || mode == 31) {
                boolean hasName = s.length() > 0;
                setAcceptEnabled(hasName);
                setCancelEnabled(hasName);
            }
        }
    };

    /**
     * True between an adapter change and the delayed reselect; scheduleSelectByName reads it.
     */
    private boolean refreshing = false;

    /**
     * Label to reselect after an adapter change. Cleared once used.
     */
    private String savedName = null;

    /**
     * Retries every 100 ms until a match is found or retries run out, so the starting value of 100
     * allows about ten seconds for lazily loaded nodes. Before the list exists the matcher is only
     * stored and is replayed later with 100 retries.
     */
    private void navigateWithFilter(PathFinder.NodeMatcher matcher, int retries) {
        if (listReady) {
            if (!navigateByFilter(matcher) && retries > 0) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateWithFilter(matcher, retries - 1);
                    }
                }, 100);
            }
        } else {
            pendingFilter = matcher;
        }
    }

    /**
     * Same retry scheme as navigateWithFilter, but matching by path through navigateByName.
     */
    private void navigateToPath(final String path, int retries) {
        if (listReady) {
            if (!navigateByName(path) && retries > 0) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateToPath(path, retries - 1);
                    }
                }, 100);
            }
        } else {
            pendingPath = path;
        }
    }

    /**
     * Mode 11 sends the single selection to the negative callbacks, and mode 31 runs the save flow
     * with the negative callbacks. Mode 20 uses the button to switch between single and multiple
     * selection and returns false to keep the dialog open. A missing callback counts as success.
     */
    private boolean handleNegativeAction(final boolean isOk) {
        boolean success = true;
        Button button = negativeButton();
        switch (dialogMode()) {
            case 11: {
                if (currentEntryType() == 1) {
                    success = negativeEntriesCallback == null
                            || applyToSelected(negativeEntriesCallback);
                } else if (currentEntryType() == 16) {
                    success = negativeSelectionCallback == null
                            || applyToSelectedItem(negativeSelectionCallback);
                }
                return success;
            }
            case 31: {
                if (currentEntryType() == 1) {
                    success = negativeEntryCallback == null
                            || applyEntryAction(negativeEntryCallback, isOk && negativeConfirm);
                } else if (currentEntryType() == 16) {
                    success = negativePathCallback == null
                            || applyPathAction(negativePathCallback,
                            false, isOk && negativeConfirm
                    );
                }
                return success;
            }
            case 20: {
                // toggles between single and multiple selection
                if (!multiSelect) {
                    multiSelect = true;
                    // Entering multi-select hides untouched folders and marks the others before
                    // the choice mode changes.
                    setAllChecked(true);
                    if (button != null) button.setText(ResIds.singleSelect);
                    // The single checked row is cleared first, so it is not carried over as a
                    // checked item.
                    listView.setItemChecked(listView.getCheckedItemPosition(), false);
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The choice-mode change is posted, so it runs after the current click
                            // handling ends.
                            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        }
                    });
                } else {
                    multiSelect = false;
                    setAllChecked(false);
                    if (button != null) button.setText(ResIds.multiSelect);
                    // Leaving multi-select clears every row's check, so none of them stays
                    // selected in single-choice mode.
                    for (int i = 0; i < listView.getCount(); ++i) {
                        listView.setItemChecked(i, false);
                    }
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        }
                    });
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Modes 10 and 11 act on the single selection, mode 20 on all checked rows, and 30 and 31 run
     * the save flow. Which callback runs depends on the root's kind. A null callback, or a mode
     * not listed, returns true and the dialog closes.
     */
    private boolean handlePositiveAction(boolean isOk) {
        boolean success;
        switch (dialogMode()) {
            case 10:
            case 11: {
                success = true;
                if (currentEntryType() == 1) {
                    success = entriesCallback == null ||applyToSelected(entriesCallback);
                } else if (currentEntryType() == 16) {
                    success = selectionCallback == null ||
                            applyToSelectedItem(selectionCallback);
                }
                break;
            }
            case 20: {
                success = true;
                if (currentEntryType() == 1) {
                    success = entriesCallback == null ||applyToCheckedEntries(entriesCallback);
                } else if (currentEntryType() == 16) {
                    success = selectionCallback == null ||
                            applyToCheckedItems(selectionCallback);
                }
                break;
            }
            case 30:
            case 31: {
                success = true;
                if (currentEntryType() == 1) {
                    success = entryCallback == null ||
                            applyEntryAction(entryCallback, isOk && positiveConfirm);
                } else if (currentEntryType() == 16) {
                    success = pathCallback == null ||
                            applyPathAction(pathCallback, false, isOk && positiveConfirm);
                }
                break;
            }
            default:
                return true;
        }
        return success;
    }

    /**
     * Walks the whole tree and changes only FileNodeImpl directories. Checking hides visible
     * folders that are not visited, recording state bit 1, and marks each folder as expanded or
     * collapsed. Unchecking clears both marks and shows again only the folders carrying bit 1.
     */
    private void setAllChecked(final boolean checked) {
        TreeNode root = currentEntry();
        if (root == null) {
            return;
        }
        try {
            root.accept(new NodeVisitor() {
                @Override
                public void visit(TreeNode node) {
                    if (node instanceof FileNodeImpl) {
                        FileNodeImpl n = (FileNodeImpl) node;
                        if (checked) {
                            if (n.isDirectory()) {
                                if (n.isVisible() && !n.isVisited()) {
                                    n.setVisible(false);
                                    n.addState(1);
                                }
                                if (n.isExpanded()) {
                                    n.setExpandedMarked(true);
                                } else {
                                    n.setCollapsedMarked(true);
                                }
                            }
                        } else {
                            if (n.isDirectory()) {
                                n.setExpandedMarked(false);
                                n.setCollapsedMarked(false);
                                if (n.hasState(1)) {
                                    n.setVisible(true);
                                    n.clearState(1);
                                }
                            }
                        }
                    }
                    // Recursion is explicit, so children of nodes that are not FileNodeImpl are
                    // still visited.
                    for (TreeNode item : node) {
                        item.accept(this);
                    }
                }
            });
        } catch (VisitorException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter's root is preferred because openEntry can replace it after construction.
     */
    private FileNode currentEntry() {
        return adapter != null ? (FileNode) adapter.getRoot() : rootEntry;
    }

    /**
     * Long click on a file. A local tree whose filterFlags has exactly one bit set skips the full
     * menu: bit 1 opens the file directly, and any other single bit gets a one-item file menu. For
     * example, 1 opens, 16 shows only Share, and 17 has two bits and goes to the full menu.
     */
    private boolean handleItemAction(FileNode entry) {
        if (Integer.bitCount(filterFlags) == 1 && currentEntryType() == 1) {
            if (SizeFormatter.hasFlags(filterFlags, 1)) {
                if (fileOpCallback != null) {
                    fileOpCallback.apply(new File(entry.getPath()));
                } else {
                    ShareUtils.viewFile(
                            getContext(),
                            authority,
                            new File(entry.getPath())
                    );
                }
                return true;
            } else {
                return buildFileMenu((FileNodeImpl) entry, filterFlags);
            }
        } else {
            return buildContextMenu(entry, filterFlags);
        }
    }

    private Button positiveButton() {
        if (isUseSupportDialog()) {
            return supportDialog != null ?
                    supportDialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
        } else {
            return platformDialog != null ?
                    platformDialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
        }
    }

    /**
     * Looks for the canonical app directory from StorageDirs in a local tree, reloads, and scans
     * the rows for it. If it is not found the position stays invalid, and selectPosition then
     * clears the selection.
     */
    private void openCanonicalDir() {
        File dir = StorageDirs.getCardMemoDir(getContext());
        if (dir == null) {
            return;
        }
        FileNode root = currentEntry();
        if (root instanceof FileNodeImpl) {
            int p = ListView.INVALID_POSITION;
            FileNodeImpl node = (FileNodeImpl) root;
            FileNodeImpl entry = null;
            try {
                entry = (FileNodeImpl) node.find(dir.getCanonicalPath(), false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            adapter.reload();
            if (entry != null) {
                for (int i = 0; i < adapter.getCount(); ++i) {
                    TreeNode item = adapter.getItem(i);
                    if (item instanceof FileNodeImpl) {
                        FileNodeImpl candidate = (FileNodeImpl) item;
                        if (candidate.equals(entry)) p = i;
                    }
                }
            } else {
                Toast.makeText(getContext(), "null", Toast.LENGTH_SHORT).show();
            }
            selectPosition(p);
        }
    }

    private Dialog activeDialog() {
        return isUseSupportDialog() ? supportDialog : platformDialog;
    }

    private final View.OnClickListener openDirClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCanonicalDir();
        }
    };

    /**
     * Wraps the File and flags it as the tree's root before the common setup.
     */
    private void initFromFile(DialogManager manager, File file) {
        FileNodeImpl dir = new FileNodeImpl(file);
        dir.setRootNode(true);
        initFromEntry(manager, dir);
    }

    /**
     * Resets to mode 10 and entryMode 0; setMode can change the mode only before the builder is
     * created.
     */
    private void initFromEntry(DialogManager manager, FileNode root) {
        this.dialogManager = manager;
        this.filterMode = 10;
        this.entryMode = 0;
        this.rootEntry = root;
    }

    /**
     * Runs when the platform or support builder is made, so the buttons follow the mode set by
     * then. Modes 11 and 31 show all three buttons, mode 20 uses the negative one as the selection
     * toggle, and other modes have no negative button.
     */
    private void configureDialog() {
        dialogShown = true;
        multiSelect = false;
        int positive = positiveResId != 0 ? positiveResId : ResIds.ok;
        int neutral = neutralResId != 0 ? neutralResId : ResIds.cancel;
        int negative = negativeResId != 0 ? negativeResId : ResIds.secondaryAction;

        switch (dialogMode()) {
            case 11:
            case 31: {
                super.setButtons(positive, neutral, negative, dialogClickListener);
                break;
            }
            case 20: {
                super.setButtons(positive, neutral, ResIds.multiSelect, dialogClickListener);
                break;
            }
            default:
                super.setButtons(positive, neutral, 0, dialogClickListener);
                break;
        }
        selectionState = new SelectionState();
    }

    private Button negativeButton() {
        if (isUseSupportDialog()) {
            return supportDialog != null ?
                    supportDialog.getButton(DialogInterface.BUTTON_NEGATIVE) : null;
        } else {
            return platformDialog != null ?
                    platformDialog.getButton(DialogInterface.BUTTON_NEGATIVE) : null;
        }
    }

    private void setNegativeEnabled(boolean enabled) {
        Button button = negativeButton();
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Changes the negative button only in modes 11 and 31, where it has its own action.
     */
    private void setCancelEnabled(boolean enabled) {
        if (!hasPathBar) {
            return;
        }
        setNegativeEnabled(enabled);
    }

    private void setAcceptEnabled(boolean enabled) {
        Button button = positiveButton();
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    public void setLayoutType(int type) {
        if (dialogShown) {
            throw new IllegalStateException("must be called before dialog shown");
        }
        layoutType = type;
    }

    public void setEntriesCallback(EntriesCallback callback) {
        entriesCallback = callback;
    }

    /**
     * Null before the content view exists. In multi-choice mode getCheckedItemPosition reports no
     * position, so this also returns null.
     */
    public FileNode getSelectedEntry() {
        if (listView == null) {
            return null;
        }
        int row = listView.getCheckedItemPosition();
        return row >= 0 ? (FileNode) adapter.getItem(row) : null;
    }

    @Override
    public Dialog create() {
        // A second call throws instead of building another dialog on the same views and state.
        if (dialogCreated) {
            throw new IllegalStateException("factory makes dialog only one");
        }
        dialogCreated = true;
        return super.create();
    }

    @Override
    protected androidx.appcompat.app.AlertDialog.Builder createSupportBuilder(int theme) {
        // configureDialog must run before the builder exists, so the buttons are set and later
        // mode changes are refused.
        configureDialog();
        return new androidx.appcompat.app.AlertDialog.Builder(getContext(), theme);
    }

    @Override
    protected AlertDialog.Builder createPlatformBuilder(int theme) {
        configureDialog();
        return new AlertDialog.Builder(getContext(), theme);
    }

    /**
     * Resolves the canonical path first. If that fails the request is dropped after the stack
     * trace.
     */
    public void navigateToFile(File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        navigateToCanonical(canonicalPath);
    }

    public void setMode(int mode) {
        if (dialogShown) {
            throw new IllegalStateException("must be called before dialog shown");
        }
        // For example, mode 31 gives dialogMode 31 and hasPathBar true, while mode 20 gives
        // hasPathBar false.
        filterMode = mode;
        int m = dialogMode();
        hasPathBar = m == 11 || m == 31;
    }

    /**
     * caseSensitive chooses between the two FilterSpec modes for the given extensions.
     */
    public void setFilterExtensions(boolean caseSensitive, String... extensions) {
        setFilterConfig(caseSensitive ? new FilterSpec(131072, extensions) : new FilterSpec(65536, extensions));
    }

    public void addFilterFlag(int flag) {
        if (dialogShown) {
            throw new IllegalStateException("must be called before dialog shown");
        }
        // Flags accumulate by OR and cannot be removed.
        filterFlags |= flag;
    }

    public void setExtensionFilter(String... extensions) {
        setFilterConfig(new FilterSpec(new ExtensionFileFilter(extensions)));
    }

    public void setEntryCallback(EntryCallback callback) {
        entryCallback = callback;
    }

    public void setSelectionCallback(SelectionCallback callback) {
        selectionCallback = callback;
    }

    public void setPathCallback(PathCallback callback) {
        pathCallback = callback;
    }

    public void addTypeFlag(int flag) {
        if (dialogShown) {
            throw new IllegalStateException("must be called before dialog shown");
        }
        typeFlags |= flag;
    }

    /**
     * Needed before any drive row is clicked and before any drive menu action runs.
     */
    public void setAccessor(StorageCallbacks storage) {
        storageCallbacks = storage;
    }

    /**
     * Applied the next time a directory row is selected in modes 30 or 31.
     */
    public void setPendingName(String name) {
        pendingSelectName = name;
    }

    public void navigateToCanonical(final String path) {
        navigateToPath(path, 100);
    }

    /**
     * Every dialog adapter uses indent mode 1 and the shared icon resolver.
     */
    public static IndentedTextAdapter createAdapter(
            Context context,
            FileNode root
    ) {
        IndentedTextAdapter adapter = new IndentedTextAdapter(
                context, LayoutIds.treeItem, root
        );
        adapter.setIndentMode(1);
        adapter.setIconProvider(iconResolver);
        return adapter;
    }

    /**
     * Matches the display label, not the name, and retries up to 100 times. A null name is
     * ignored.
     */
    public void selectByName(final String name) {
        if (name == null) {
            return;
        }
        navigateWithFilter(new PathFinder.NodeMatcher() {
            @Override
            public boolean matches(FileNode node) {
                return name.equals(node.getDisplayLabel());
            }
        }, 100);
    }

    /**
     * Ignored before the list exists. During a post-change refresh the name replaces savedName;
     * otherwise selection starts after 200 ms.
     */
    public void scheduleSelectByName(final String name) {
        if (listView == null) {
            return;
        }
        if (refreshing) {
            savedName = name;
        } else {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectByName(name);
                }
            }, 200);
        }
    }

    /**
     * Directories always pass, so folders stay reachable. Files pass only when findExtension
     * recognizes their name, and a null path is rejected.
     */
    public static class ExtensionFileFilter extends FilterSpec.ExtensionFilter
            implements FileFilter {
        public ExtensionFileFilter(String... extensions) {
            super(true, extensions);
        }

        @Override
        public boolean accept(File pathname) {
            if (pathname == null) return false;
            if (pathname.isDirectory()) return true;
            int position = findExtension(pathname.getName());
            return position >= 0;
        }
    }

    public interface FileCallback {
        void apply(File entry);
    }

    public interface FileOpCallback {
        void apply(File entry);
    }

    /**
     * Also derives hasExtensions, which controls the spinner and name splitting from then on.
     */
    public void setFilterConfig(FilterSpec spec) {
        if (dialogShown) {
            throw new IllegalStateException("must be called before dialog shown");
        }
        filterSpec = spec;
        hasExtensions = filterSpec.getExtensionFilter() != null;
    }

    @Override
    protected void onSupportDialogCreated(final androidx.appcompat.app.AlertDialog dialog) {
        super.onSupportDialogCreated(dialog);
        // The content is built here, after configureDialog and before the dialog is shown.
        View content = buildContentView(dialog.getLayoutInflater());
        dialog.setView(content);
        supportDialog = dialog;
        // Buttons exist only once the dialog is shown, so the replacement click handlers are
        // attached in onShow. Each show also resets the selection through clearSelectionState.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setOnClickListener(positiveClickListener);
                }
                int mode = dialogMode();
                // Only modes whose negative button has an action get the replaced handler.
                if (mode == 11 || mode == 20 || mode == 31) {
                    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negative != null) {
                        negative.setOnClickListener(negativeClickListener);
                    }
                }
                clearSelectionState();
            }
        });
    }

    @Override
    protected void onPlatformDialogCreated(final AlertDialog dialog) {
        super.onPlatformDialogCreated(dialog);
        // Same setup as the support variant for the platform dialog.
        View content = buildContentView(dialog.getLayoutInflater());
        dialog.setView(content);
        platformDialog = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setOnClickListener(positiveClickListener);
                }
                int mode = dialogMode();
                if (mode == 11 || mode == 20 || mode == 31) {
                    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negative != null) {
                        negative.setOnClickListener(negativeClickListener);
                    }
                }
                clearSelectionState();
            }
        });
    }

    /**
     * A File root is wrapped in a FileNodeImpl marked as root.
     */
    public FileDialog(Context context, DialogManager manager, int titleId, File root) {
        super(context, titleId);
        initFromFile(manager, root);
    }

    public FileDialog(Context context, DialogManager manager, int titleId, FileNode root) {
        super(context, titleId);
        initFromEntry(manager, root);
    }
}
