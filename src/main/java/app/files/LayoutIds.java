/*
 * Keeps the layout ids the file dialog inflates, each field holding the layout resource id of the
 * matching name.
 */
package app.files;

import jp.gr.java_conf.yamato.android.timetable.R;

/**
 * Layouts of the file dialog.
 */
public class LayoutIds {
	public static final int fileDialog = R.layout.file_dialog;
	public static final int treeItem = R.layout.tree_item;
	public static final int nameInput = R.layout.name_input;
	public static final int nameExtensionInput = R.layout.name_extension_input;
	public static final int fileDetails = R.layout.file_details;
	public static final int driveDetails = R.layout.drive_details;
}
