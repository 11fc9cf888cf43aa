/*
 * Collects the string ids shown by the file dialog, the Drive fragment and the progress fragment,
 * each field simply holding the string resource of the same name, so one key can be pointed at
 * another string here.
 */
package app.files;

import jp.gr.java_conf.yamato.android.timetable.R;

/**
 * String resources of the file dialog, the Drive fragment and the progress fragment.
 */
public class ResIds {
	public static final int ok = R.string.ok;
	public static final int cancel = R.string.cancel;
	/**
	 * Labels for the long-press menu of the list, covering both plain folders and Drive folders,
	 * as menuNewDriveFolder and menuTrash show.
	 */
	public static final int menuOpen = R.string.menuOpen;
	public static final int menuShare = R.string.menuShare;
	public static final int menuNewFolder = R.string.menuNewFolder;
	public static final int menuNewDriveFolder = R.string.menuNewDriveFolder;
	public static final int menuRename = R.string.menuRename;
	public static final int menuDelete = R.string.menuDelete;
	public static final int menuTrash = R.string.menuTrash;
	public static final int menuMove = R.string.menuMove;
	public static final int menuCopy = R.string.menuCopy;
	public static final int menuPaste = R.string.menuPaste;
	public static final int menuInfo = R.string.menuInfo;
	/**
	 * Texts of the confirmation dialogs shown before deleting, moving to the trash, overwriting or
	 * replacing, and the notices for a name or folder that already exists.
	 */
	public static final int confirmTitle = R.string.confirmTitle;
	public static final int confirmDeleteFile = R.string.confirmDeleteFile;
	public static final int confirmDeleteFolder = R.string.confirmDeleteFolder;
	public static final int confirmTrash = R.string.confirmTrash;
	public static final int confirmOverwrite = R.string.confirmOverwrite;
	public static final int confirmReplace = R.string.confirmReplace;
	public static final int nameExists = R.string.nameExists;
	public static final int folderExists = R.string.folderExists;
	/**
	 * Titles of the information, new-folder and rename dialogs, the suggested name for a new
	 * folder, and the labels for the three kinds of item.
	 */
	public static final int infoTitle = R.string.infoTitle;
	public static final int newFolderTitle = R.string.newFolderTitle;
	public static final int newDriveFolderTitle = R.string.newDriveFolderTitle;
	public static final int renameTitle = R.string.renameTitle;
	public static final int defaultFolderName = R.string.defaultFolderName;
	public static final int typeFile = R.string.typeFile;
	public static final int typeFolder = R.string.typeFolder;
	public static final int typeDriveFolder = R.string.typeDriveFolder;
	public static final int secondaryAction = R.string.secondaryAction;
	public static final int singleSelect = R.string.singleSelect;
	public static final int multiSelect = R.string.multiSelect;
	/**
	 * The upper-case names follow the string resources as they stand; they hold the button,
	 * progress, completion and sign-in texts that the class comment assigns to the Drive and
	 * progress fragments.
	 */
	public static final int BUTTON_POSITIVE = R.string.BUTTON_POSITIVE;
	public static final int BUTTON_NEGATIVE = R.string.BUTTON_NEGATIVE;
	public static final int CANCEL = R.string.CANCEL;
	public static final int OPERATION_FAIL = R.string.OPERATION_FAIL;
	public static final int STILL_LOADING = R.string.STILL_LOADING;
	public static final int PROGRESS_TITLE = R.string.PROGRESS_TITLE;
	public static final int PROGRESS_MESSAGE = R.string.PROGRESS_MESSAGE;
	public static final int COMPLETION_BUTTON = R.string.COMPLETION_BUTTON;
	public static final int COMPLETION_TITLE = R.string.COMPLETION_TITLE;
	public static final int CANCELABLE_COMPLETION_MESSAGE = R.string.CANCELABLE_COMPLETION_MESSAGE;
	public static final int COMPLETION_MESSAGE = R.string.COMPLETION_MESSAGE;
	public static final int STORAGE_SERVICE_TITLE = R.string.STORAGE_SERVICE_TITLE;
	public static final int INSTALL_MESSAGE = R.string.INSTALL_MESSAGE;
	public static final int SIGN_IN_FAILED_MESSAGE = R.string.SIGN_IN_FAILED_MESSAGE;
}
