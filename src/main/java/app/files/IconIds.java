/*
 * Gives the file dialog's list one place to read its icon ids from, each field holding the
 * drawable id of the same name; every icon but missing has a selected variant beside it.
 */
package app.files;

import jp.gr.java_conf.yamato.android.timetable.R;

/**
 * Icons of the file dialog's list.
 */
public class IconIds {
	public static final int missing = R.drawable.ic_missing;
	public static final int folder = R.drawable.ic_folder;
	public static final int folderSelected = R.drawable.ic_folder_selected;
	public static final int openFolder = R.drawable.ic_open_folder;
	public static final int openFolderSelected = R.drawable.ic_open_folder_selected;
	public static final int file = R.drawable.ic_file;
	public static final int fileSelected = R.drawable.ic_file_selected;
}
