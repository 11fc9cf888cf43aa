/*
 * Lists the view ids the file dialog code finds in its inflated layouts, each field holding the
 * R.id value of the same name.
 */
package app.files;

import jp.gr.java_conf.yamato.android.timetable.R;

/**
 * View ids looked up in the file dialog layouts.
 */
public class ViewIds {
	public static final int pathBar = R.id.pathBar;
	public static final int pathText = R.id.pathText;
	/**
	 * A name with an extension is entered in two parts, the base name edit and the extension
	 * spinner or label.
	 */
	public static final int baseNameEdit = R.id.baseNameEdit;
	public static final int extensionSpinner = R.id.extensionSpinner;
	public static final int extensionLabel = R.id.extensionLabel;
	public static final int list = R.id.list;
	public static final int indentScroll = R.id.indentScroll;
	public static final int openDirButton = R.id.openDirButton;
	public static final int nameEdit = R.id.nameEdit;
	public static final int nameText = R.id.nameText;
	public static final int typeText = R.id.typeText;
	public static final int locationText = R.id.locationText;
	public static final int sizeText = R.id.sizeText;
	public static final int dateText = R.id.dateText;
	public static final int idText = R.id.idText;
}
