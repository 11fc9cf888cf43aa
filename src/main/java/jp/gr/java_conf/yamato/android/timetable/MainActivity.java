/*
 * Hosts the timetable screen: onCreate reads theme and orientation from settings before
 * super.onCreate, loads an AppDataRepository into mdr, and shows the selected card in a CardPanel.
 * Menu actions lead to local file backup and restore, an export shared for migration, and a
 * DriveFragment whose results come back through the DriveListener callbacks. Each drive dialog
 * stores a random nonzero id and an action code in dialogRequest, which survives recreation
 * through the saved state. Drive callbacks compare their id with it before acting. Storage actions
 * check the write permission first and resume in onRequestPermissionsResult once it is granted,
 * and onPause writes the data back to internal storage.
 */
package jp.gr.java_conf.yamato.android.timetable;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.checkable.CardPanel;
import app.data.ActivityHelper;
import app.data.AppDataRepository;
import app.data.AppDataStorage;
import app.dialog.base.DialogController;
import app.drive.Labeled;
import app.drive.DriveFragment;
import app.files.ShareUtils;
import app.files.StorageDirs;
import filetree.FileNode;

import activity.DialogActivity;

import builder.CustomViewDialog;
import builder.DialogBuilder;
import builder.FileDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;
import jp.gr.java_conf.yamato.android.timetable.dialog.CategoryCardDialog;
import jp.gr.java_conf.yamato.android.timetable.dialog.DataCardDialog;
import jp.gr.java_conf.yamato.android.timetable.dialog.NewTableDialog;

public class MainActivity extends DialogActivity implements DriveFragment.DriveListener
{
	/**
	 * Chooses where the local file dialogs open: the path mdr remembers if there is one, else the
	 * internal backup file. The callbacks in backupData and restoreData store the path of a file
	 * here, not of a folder.
	 */
	private File getBackupFolder()
	{
		final String path = mdr.getBackupFilePath();
		if(path != null)
			return new File(path);

		return AppDataStorage.getInternalBackupFile(this);
	}

	/**
	 * Built first in onCreate; it carries settings, the data manager, toasts and ads, and is
	 * passed to the dialogs and the card panel.
	 */
	private ActivityHelper mdr;

	/**
	 * Stays null until onCreate builds it, so onActivityResult checks it before refreshing.
	 */
	private CardPanel timetableView;

	/**
	 * Loaded once in onCreate and saved to internal storage on every onPause.
	 */
	private AppDataRepository timetable;

	/**
	 * URI from the latest ACTION_VIEW intent, kept so the import can go ahead after a permission
	 * result arrives later.
	 */
	private Uri pendingUri;

	/**
	 * Non-null only while a fragment is held; menu building and the sign-in, sign-out and refresh
	 * actions check it before use.
	 */
	private DriveFragment driveFragment = null;

	/**
	 * The single outstanding drive request; onCreate rebuilds it from saved state so a callback
	 * that arrives after rotation still matches.
	 */
	private DialogRequest dialogRequest;

	/**
	 * requestId 0 means no request is pending; requestAction 1 is backup and 2 is restore, as the
	 * switch comments in the callbacks mark.
	 */
	private static final class DialogRequest
	{
		private int requestId;
		private int requestAction;
		private String extension;

		private DialogRequest(Bundle savedState)
		{
			if(savedState != null)
			{
				requestId = savedState.getInt("key_dialog_request_id", 0);
				requestAction = savedState.getInt("key_dialog_request_action", 0);
				// Missing keys fall back to the same defaults as a fresh start.
				extension = savedState.getString("key_dialog_extension", "xml");
			}
			else
			{
				requestId = 0;
				requestAction = 0;
				extension = "xml";
			}
		}

		/**
		 * Keys must match the ones read in the constructor.
		 */
		private void saveState(Bundle outState)
		{
			outState.putInt("key_dialog_request_id", requestId);
			outState.putInt("key_dialog_request_action", requestAction);
			outState.putString("key_dialog_extension", extension);
		}
	}
	/**
	 * Tag under which the drive fragment is registered, so onCreate can find an instance the
	 * fragment manager kept after recreation.
	 */
	private static final String TAG_GD_CONNECTION = "TAG_GD_CONNECTION";

	private static final String TAG = "MainActivity";

	/**
	 * Called from onCreate and onNewIntent. If permission is already held the confirmation shows
	 * at once; otherwise request 210 brings it back through onRequestPermissionsResult, which is
	 * why the URI is kept in pendingUri.
	 */
	private void handleViewIntent(Intent intent)
	{
		if(intent == null)
			return;

		if(TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW))
		{
			final Uri uri = intent.getData();
			if(uri != null)
			{
				pendingUri = uri;
				if(requestImportPermission())
					confirmMigrationFromUri();
			}

			// clear the action so the intent is not handled again
			intent.setAction(null);
		}
	}

	private boolean isGoogleDriveEnabled()
	{
		return mdr.isUseGoogleDrive();
	}

	/**
	 * Runs on every onResume and when drive use is turned on from the menu. It creates a fragment
	 * only when none is held, so repeated calls do nothing, and it tears the fragment down when
	 * the setting is off.
	 */
	private void prepareGoogleDrive()
	{
		if(! isGoogleDriveEnabled())
		{
			disconnectGoogleDrive();
			return;
		}

		if(driveFragment == null)
		{
			Log.d(TAG, "prepareGD: create Fragment");
			final DriveFragment fragment = new DriveFragment();
			fragment.setExtensions("xml");
			// onCreate keeps a restored fragment only if it was marked initialized, so this mark
			// must be set before the fragment is added.
			fragment.markInitialized();
			fragment.addToManager(getSupportFragmentManager(), TAG_GD_CONNECTION);

			driveFragment = fragment;
		}
	}

	/**
	 * The field is cleared right away, so later null checks treat the connection as gone.
	 */
	private void disconnectGoogleDrive()
	{
		if(driveFragment != null)
		{
			driveFragment.removeWhenSafe();
			driveFragment = null;
		}
	}

	/**
	 * Theme and orientation are applied only in onCreate, so a change to them needs a restart to
	 * show.
	 */
	private void restartAfterChange()
	{
		showRestartDialog();
	}

	/**
	 * Returns without a dialog if either the timetable maker directory or the backup location is
	 * null. Otherwise it lets the user pick a name and exports the data there.
	 */
	private void backupData()
	{
		final File src = StorageDirs.getTimetableMakerDir(this);
		final File dst = getBackupFolder();
		if((src == null) || (dst == null))
			return;

		final FileDialog dialog = new FileDialog(this, this, R.string.action_backup, src);
		dialog.setMode(30);
		dialog.setExtensionFilter("xml");
		dialog.addFilterFlag(8388608);
		dialog.setLayoutType(2);
		dialog.setUseSupportDialog(true);
		dialog.setEntryCallback(new FileDialog.EntryCallback()
		{
			public void apply(FileNode parent, String name, boolean overwrite)
			{
				// With overwrite set, the callback returns before exporting and before remembering
				// the path.
				if(overwrite)
					return;

				// The path is remembered after the if/else, so it is kept whether the export
				// worked or not, and the next dialog opens at this file.
				final File dst = new File(parent.getPath(), name);
				if(mdr.getDataManager().exportTo(dst))
					mdr.showToast(R.string._backup_succeeded_, Toast.LENGTH_SHORT);
				else
					mdr.showToast(R.string._backup_failed_, Toast.LENGTH_SHORT);

				// remember the last used file path
				mdr.setBackupFilePath(dst.getPath());
			}
		});

		dialog.navigateToFile(dst);

		final DialogController dialogRef = new DialogController(this, dialog);
		dialogRef.show();
	}

	/**
	 * On the positive button it runs exportForMigration; it is reached from the menu or from
	 * permission result 200.
	 */
	private void migrateFromGmail()
	{
		final DialogBuilder dialog = new CustomViewDialog(this, R.string.action_migrate, R.string.message_data_migration_gmail);
		dialog.setButtons(R.string._ok_, R.string._cancel_, 0, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(which == DialogInterface.BUTTON_POSITIVE)
					exportForMigration();
			}
		});
		dialog.setUseSupportDialog(true);

		final DialogController dialogRef = new DialogController(this, dialog);
		dialogRef.show();
	}

	/**
	 * Draws random ids until one is nonzero, since 0 means no request, and records it with action
	 * 1. onFolderPicked then uploads the data under this id, and onUploaded stores the resulting
	 * file id.
	 */
	private void showGDBackupDialog(String extension)
	{
		final Random rand = new Random();
		int requestId;
		do {
			requestId = rand.nextInt();
			Log.d(TAG, "showGDBackupDialog: requestId = " + requestId);
		}while(requestId == 0);

		dialogRequest.requestId = requestId;
		dialogRequest.requestAction = 1;
		dialogRequest.extension = extension;

		// The file id remembered by onDownloaded or onUploaded is passed along.
		driveFragment.openFileDialog(requestId, R.string.action_gd_backup, 30, extension, mdr.getFirstSelectedFileId());
	}

	/**
	 * Same id scheme with action 2. The chosen entry comes back through onSelection, which starts
	 * the download, and onDownloaded imports it.
	 */
	private void showGDRestoreDialog(String extension)
	{
		final Random rand = new Random();
		int requestId;
		do {
			requestId = rand.nextInt();
			Log.d(TAG, "showGDRestoreDialog: requestId = " + requestId);
		}while(requestId == 0);

		dialogRequest.requestId = requestId;
		dialogRequest.requestAction = 2;
		dialogRequest.extension = extension;

		driveFragment.openFileDialog(requestId, R.string.action_gd_restore, 10, extension, mdr.getFirstSelectedFileId());
	}

	/**
	 * Asks for confirmation before importFromUri reads pendingUri.
	 */
	private void confirmMigrationFromUri()
	{
		final DialogBuilder dialog = new CustomViewDialog(this, R.string.action_migrate, R.string.message_confirm_migration_from_uri);
		dialog.setButtons(R.string._ok_, R.string._cancel_, 0, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(which == DialogInterface.BUTTON_POSITIVE)
					importFromUri();
			}
		});
		dialog.setUseSupportDialog(true);

		final DialogController dialogRef = new DialogController(this, dialog);
		dialogRef.show();
	}

	/**
	 * finishAndRemoveTask needs Lollipop, hence the TargetApi mark.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showRestartDialog()
	{
		final DialogBuilder dialog = new CustomViewDialog(this, R.string._sorry_, R.string.message_restart_needed);
		dialog.setUseSupportDialog(true);
		dialog.setButtons(R.string._ok_, 0, 0, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Posting through a Handler lets the task finish after the click handling returns,
				// not from inside the dialog callback.
				new Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						finishAndRemoveTask();
					}
				});
			}
		});

		final DialogController dialogRef = new DialogController(this, dialog);
		dialogRef.show();
	}

	/**
	 * Mirrors backupData. Only entries[0] is imported, and its path is remembered whether the
	 * import worked or not.
	 */
	private void restoreData()
	{
		final File src = StorageDirs.getTimetableMakerDir(this);
		final File dst = getBackupFolder();
		if((src == null) || (dst == null))
			return;

		final FileDialog dialog = new FileDialog(this, this, R.string.action_restore, src);
		dialog.setMode(10);
		dialog.setExtensionFilter("xml");
		dialog.addFilterFlag(8388608);
		dialog.setLayoutType(2);
		dialog.setUseSupportDialog(true);
		dialog.setEntriesCallback(new FileDialog.EntriesCallback()
		{
			public void apply(FileNode[] entries)
			{
				final File src = new File(entries[0].getPath());
				if(mdr.getDataManager().importFrom(src))
					mdr.showToast(R.string._restore_succeeded_, Toast.LENGTH_SHORT);
				else
					mdr.showToast(R.string._restore_failed_, Toast.LENGTH_SHORT);

				// remember the last used file path
				mdr.setBackupFilePath(src.getPath());
			}
		});

		dialog.navigateToFile(dst);

		final DialogController dialogRef = new DialogController(this, dialog);
		dialogRef.show();
	}

	/**
	 * Returns true if write access is already held. Otherwise it starts a request with code 110
	 * and returns false, and onRequestPermissionsResult calls backupData once access is granted.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean requestBackupPermission()
	{
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		final int PERMISSIONS_REQUEST_BACKUP = 110;

		if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{ permission }, PERMISSIONS_REQUEST_BACKUP);
			return false;
		}

		return true;
	}

	/**
	 * Same pattern; code 200 leads back to migrateFromGmail.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean requestMigratePermission()
	{
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		final int PERMISSIONS_REQUEST_IMPORT = 200;

		if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{ permission }, PERMISSIONS_REQUEST_IMPORT);
			return false;
		}

		return true;
	}

	/**
	 * Same pattern; code 210 leads back to confirmMigrationFromUri.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean requestImportPermission()
	{
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		final int PERMISSIONS_REQUEST_IMPORT = 210;

		if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{ permission }, PERMISSIONS_REQUEST_IMPORT);
			return false;
		}

		return true;
	}

	/**
	 * Same pattern; code 120 leads back to restoreData.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean requestRestorePermission()
	{
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		final int PERMISSIONS_REQUEST_RESTORE = 120;

		if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{ permission }, PERMISSIONS_REQUEST_RESTORE);
			return false;
		}

		return true;
	}

	/**
	 * Writes the data to the migration file, then hands it to ShareUtils with a subject and text
	 * from resources. A null file or a failed export shows a failure toast and nothing is shared.
	 */
	private void exportForMigration()
	{
		final File dst = AppDataStorage.getMigrationFile(mdr.getContext());
		if(dst == null)
		{
			Toast.makeText(mdr.getContext(), R.string._failed_, Toast.LENGTH_SHORT).show();
			return;
		}
		if(!mdr.getDataManager().exportTo(dst))
		{
			Toast.makeText(mdr.getContext(), R.string._failed_, Toast.LENGTH_SHORT).show();
			return;
		}

		final String auth = "jp.gr.java_conf.yamato.android.timetable.provider";
		ShareUtils.shareFiles(mdr.getActivity(), auth, new File[]{ dst }, mdr.getString(R.string.gmail_subject_data_migration), mdr.getString(R.string.gmail_text_data_migration));
	}

	/**
	 * Copies the content at pendingUri into the local migration file and then imports that file
	 * with importFrom. It returns with no message if pendingUri, the resolver or the file is null,
	 * or if the resolver gives no stream.
	 */
	private void importFromUri()
	{
		final ContentResolver cr = getContentResolver();
		final File out = AppDataStorage.getMigrationFile(mdr.getContext());
		if((pendingUri == null) || (cr == null) || (out == null))
			return;

		boolean copied;
		{
			// 1 << 20 is 1,048,576 bytes, so each call allocates a 1 MiB copy buffer.
			final int DEFAULT_BUFFER_SIZE = 1 << 20;

			final byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
			InputStream is = null;
			OutputStream os = null;
			try
			{
				is = cr.openInputStream(pendingUri);
				if(is == null)
					return;

				is = new BufferedInputStream(is);
				os = new BufferedOutputStream(new FileOutputStream(out));

				int numRead;
				// read returns -1 only at end of stream. Writing just numRead bytes stops a short
				// last chunk from adding leftover bytes from the previous read.
				while((numRead = is.read(buf)) != -1)
					os.write(buf, 0, numRead);
				copied = true;
			}catch(IOException e)
			{
				e.printStackTrace();
				copied = false;
			}finally
			{
				// Each stream is closed in its own try, so a failure closing one still lets the
				// other close; closing os also flushes its buffer.
				if(is != null)
				{
					try
					{
						is.close();
					}catch(IOException e)
					{
						e.printStackTrace();
					}
				}
				if(os != null)
				{
					try
					{
						os.close();
					}catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// A failed copy skips the import, and both kinds of failure show the same toast.
		if(! copied || ! mdr.getDataManager().importFrom(out))
			Toast.makeText(this, R.string._failed_, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Calls getTimetableMakerDir only when the directory is absent and write permission is held;
	 * reached from permission result 100.
	 */
	private void ensureStorageDirectory()
	{
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		final boolean hasPermission = (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
		if(! StorageDirs.hasTimetableMakerDir(this) && hasPermission)
			StorageDirs.getTimetableMakerDir(this);
	}

	/**
	 * Called after the user picks a place to save on the drive. For action 1 the app data is
	 * written as XML into memory and uploaded under the same request id, so onUploaded will accept
	 * the result. Any other action throws.
	 */
	@Override
	public void onFolderPicked(int requestId, String folderId, String fileId, String fileName, String mimeType)
	{
		// A result whose id differs from the current request is dropped with a failure toast.
		if(requestId != dialogRequest.requestId)
		{
			Log.d(TAG, "onGDFileSpecified: invalid request id, actual, expected = " + requestId + ", " + dialogRequest.requestId);
			Toast.makeText(this, R.string._failed_, Toast.LENGTH_SHORT).show();
			return;
		}

		switch(dialogRequest.requestAction)
		{
		case 1: //backup
		{
			final ByteArrayOutputStream buf = new ByteArrayOutputStream();
			AppDataStorage.writeXmlStream(this, buf, mdr.getAppData());

			driveFragment.uploadBytes(requestId, folderId, fileId, fileName, mimeType, buf.toByteArray());
		}
			break;
		case 2: //restore
			throw new IllegalStateException("no action");
		case 0:
		default:
			throw new IllegalStateException("no action");
		}
	}

	/**
	 * Stores the account email and rebuilds the menu so the sign-in and sign-out items swap.
	 */
	@Override
	public void onSignInSucceeded(int status, GoogleSignInAccount account)
	{
		Log.d(TAG, "onSignInSucceeded: status, account = " + status + ", " + account.getEmail());
		final String acName = account.getEmail();
		mdr.setGoogleAccount(acName);
		invalidateOptionsMenu();
	}

	@Override
	public void onStorageConnected(Bundle connectionHint)
	{
		Log.d(TAG, "onStorageConnected: start");
	}

	@Override
	public void onSignOutFailed(int cause)
	{
		Log.d(TAG, "onSignOutFailed: status = " + cause);
	}

	/**
	 * An id mismatch returns with no message. A negative status shows a failure toast, and null or
	 * empty data returns quietly. Otherwise the bytes are imported and the drive file id is
	 * remembered.
	 */
	@Override
	public void onDownloaded(int requestId, Bundle state, int statusCode, byte[] data)
	{
		if(requestId != dialogRequest.requestId)
		{
			Log.d(TAG, "onGDDownloadCompleted: invalid request id, actual, expected = " + requestId + ", " + dialogRequest.requestId);
			return;
		}

		if(statusCode < 0)
		{
			Log.d(TAG, "onGDDownloadCompleted: bad status = " + statusCode);
			Toast.makeText(this, R.string._failed_, Toast.LENGTH_SHORT).show();
			return;
		}

		if((data == null) || (data.length == 0))
		{
			Log.d(TAG, "onGDDownloadCompleted: no result");
			return;
		}

		mdr.getDataManager().importBytes(data);

		// With no state, null is stored, which clears the remembered id.
		final String gdFileId = (state != null) ? state.getString("BUNDLE_FILE_ID") : null;
		mdr.setFirstSelectedFileId(gdFileId);
	}

	/**
	 * Restore only: exactly one selected entry is required. Its label is passed to download under
	 * the same request id so onDownloaded accepts the result, and backup or an unset action
	 * throws.
	 */
	@Override
	public void onSelection(int requestId, Labeled[] charSequences)
	{
		if(requestId != dialogRequest.requestId)
		{
			Log.d(TAG, "onGDFileChose: invalid request id, actual, expected = " + requestId + ", " + dialogRequest.requestId);
			Toast.makeText(this, R.string._failed_, Toast.LENGTH_SHORT).show();
			return;
		}

		switch(dialogRequest.requestAction)
		{
		case 1: //backup
			throw new IllegalStateException("no action");
		case 2: //restore
			if(charSequences.length != 1)
				throw new IllegalArgumentException("multiple selected file");

			driveFragment.download(requestId, charSequences[0].getLabel());
			break;
		case 0:
		default:
			throw new IllegalStateException("no action");
		}
	}

	/**
	 * Turns drive use off, drops the fragment and rebuilds the menu, so the layout without drive
	 * items is inflated.
	 */
	@Override
	public void onCancelled()
	{
		mdr.setUseGoogleDrive(false);
		disconnectGoogleDrive();
		invalidateOptionsMenu();
	}

	@Override
	public void onSignInFailed(int cause)
	{
		Log.d(TAG, "onSignInFailed: status = " + cause);
	}

	/**
	 * A negative status only logs. On success the file id is remembered, as in onDownloaded, and
	 * passed to the next drive dialog.
	 */
	@Override
	public void onUploaded(int requestId, Bundle state, int statusCode)
	{
		if(requestId != dialogRequest.requestId)
		{
			Log.d(TAG, "onGDUploadCompleted: invalid request id, actual, expected = " + requestId + ", " + dialogRequest.requestId);
			Toast.makeText(this, R.string._failed_, Toast.LENGTH_SHORT).show();
			return;
		}

		if(statusCode < 0)
		{
			Log.d(TAG, "onGDUploadCompleted: bad status = " + statusCode);
			return;
		}

		final String gdFileId = (state != null) ? state.getString("BUNDLE_FILE_ID") : null;
		mdr.setFirstSelectedFileId(gdFileId);
	}

	@Override
	public void onSignOutSucceeded(int status)
	{
		Log.d(TAG, "onSignOutSucceeded: status = " + status);
		// Passing null clears the stored account before the menu is rebuilt.
		mdr.setGoogleAccount(null);
		invalidateOptionsMenu();
	}

	@Override
	public void onStorageDisconnected(int cause)
	{
		Log.d(TAG, "onStorageDisconnected: status = " + cause);
		// onResume creates a new fragment if drive use is still enabled.
		disconnectGoogleDrive();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult: start");

		// Any returning activity triggers this, not only the settings screen started with request
		// 1. Other settings are reloaded and the panel is refreshed to show them.
		if(mdr.themeOrOrientationChanged())
			restartAfterChange();

		mdr.reloadSettings();

		if(timetableView != null)
			timetableView.refresh();
	}

	@SuppressLint({ "InlinedApi", "SourceLockedOrientationActivity" })
	@Override
	protected void onCreate(Bundle savedState)
	{
		// The theme must be set before super.onCreate and setContentView, so theme settings are
		// read through mdr first.
		mdr = new ActivityHelper(this);
		mdr.loadThemeSettings();
		setTheme(mdr.getTheme().equals("dark")? R.style.AppThemeDark : R.style.AppTheme);
		mdr.reloadSettings();

		super.onCreate(savedState);

		// Restores the pending drive request so callbacks that arrive after recreation still
		// match.
		dialogRequest = new DialogRequest(savedState);

		mdr.loadTableSettings();
		mdr.loadBackupPath();

		final ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
			actionBar.setElevation(0);

		// Any other value leaves the requested orientation unchanged.
		switch(mdr.getOrientation())
		{
		case "sensor":
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case "landscape":
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case "portrait":
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}

		setContentView(R.layout.activity_main);

		mdr.initAds();

		timetable = new AppDataRepository(mdr);
		// Registering the repository on mdr lets backup, restore, migration and drive import reach
		// this instance through getDataManager.
		mdr.setDataManager(timetable);
		timetable.load();

		final String selectedTable = mdr.getTableName();
		// An empty name means no table is selected, and getDataCard may still return null, which
		// is checked below.
		final IDataCard selectedCard = selectedTable.length() > 0 ? timetable.getDataCard(selectedTable) : null;

		final LinearLayout windowLayout = (LinearLayout)findViewById(R.id.window);
		timetableView = new CardPanel(mdr, windowLayout);

		mdr.setOptions(timetableView);
		if(selectedCard != null)
			mdr.getOptions().setDataCardSelected(selectedCard, mdr.isEditable());

		// The launching intent is handled after the data is loaded, since the import it may start
		// writes into the data manager.
		handleViewIntent(getIntent());

		// After recreation the fragment manager may still hold a drive fragment. It is kept only
		// if it was marked initialized, and otherwise removed.
		final Fragment frCon = getSupportFragmentManager().findFragmentByTag(TAG_GD_CONNECTION);
		if(frCon != null)
		{
			if(((DriveFragment) frCon).isInitialized())
				driveFragment = (DriveFragment) frCon;
			else
				((DriveFragment) frCon).removeWhenSafe();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.d(TAG, "onCreateOptionsMenu: start");

		// With drive use on, the drive entry stays disabled until a fragment exists. Sign-in and
		// sign-out visibility follows isSignedIn, and all three items must be found before any is
		// changed.
		if(isGoogleDriveEnabled())
		{
			getMenuInflater().inflate(R.menu.activity_main_gd, menu);
			if(driveFragment == null)
			{
				final MenuItem item = menu.findItem(R.id.action_google_drive);
				if(item != null)
					item.setEnabled(false);
			}
			else
			{
				final MenuItem signInItem = menu.findItem(R.id.action_sign_in);
				final MenuItem signOutItem = menu.findItem(R.id.action_sign_out);
				final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
				if((signInItem != null) && (signOutItem != null) && (refreshItem != null))
				{
					if(driveFragment.isSignedIn())
					{
						signInItem.setVisible(false);
						signOutItem.setVisible(true);
					}
					else
					{
						signInItem.setVisible(true);
						signOutItem.setVisible(false);
					}
					refreshItem.setVisible(true);
				}
			}
		}
		else
			getMenuInflater().inflate(R.menu.activity_main, menu);

		// Backup and restore are enabled only while external storage is mounted, in either menu
		// layout.
		for(int i = 0; i < menu.size(); ++i)
		{
			final MenuItem item = menu.getItem(i);
			if((item.getItemId() == R.id.action_backup) || (item.getItemId() == R.id.action_restore))
				item.setEnabled(StorageDirs.isExternalStorageMounted());
		}

		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mdr.destroyAd();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleViewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.action_open:
			new CategoryCardDialog(mdr).show();
			break;
		case R.id.action_new:
			new NewTableDialog(mdr).show();
			break;
		case R.id.action_edit:
			final IDataCard card = mdr.getDataCard();
			if(card != null)
				new DataCardDialog(mdr, card).show();
			break;
		case R.id.action_settings:
			// Request code 1 is not checked in onActivityResult; any result reloads settings
			// there.
			startActivityForResult(new Intent(this, MainConfigAppCompatActivity.class), 1);
			break;
		case R.id.action_enable_gd:
			mdr.setUseGoogleDrive(true);
			prepareGoogleDrive();
			break;
		case R.id.action_sign_in:
			if(driveFragment != null)
				driveFragment.refreshService();
			break;
		case R.id.action_sign_out:
			if(driveFragment != null)
				driveFragment.clearAccount();
			break;
		case R.id.action_refresh:
			if(driveFragment != null)
				driveFragment.browseRoot();
			break;
		case R.id.action_gd_backup:
			showGDBackupDialog("xml");
			break;
		case R.id.action_gd_restore:
			showGDRestoreDialog("xml");
			break;
		case R.id.action_backup:
			if(requestBackupPermission())
				backupData();
			break;
		case R.id.action_restore:
			if(requestRestorePermission())
				restoreData();
			break;
		case R.id.action_migrate:
			if(requestMigratePermission())
				migrateFromGmail();
			break;
		case R.id.action_app_page:
			try
			{
				// If no app can open the store link, the tap is ignored.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_store_uri))));
			}catch(ActivityNotFoundException e)
			{
				//do nothing
			}
			break;
		default:
			break;
		}
		// Returns true for every item, including ones the switch does not handle.
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saving here covers every way the screen is left. A failed save shows a long toast, but
		// settings are still saved and ads paused.
		if(! timetable.saveToInternal())
			Toast.makeText(this, "failed to store timetable. Check if your storage isn't full.", Toast.LENGTH_LONG).show();
		mdr.saveSettings();
		mdr.pauseAd();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// These codes are matched only by value, so they must stay equal to the locals in the
		// request methods. Code 100 runs ensureStorageDirectory whatever the result; the others
		// act only when the first result is granted.
		final int PERMISSIONS_REQUEST_STORE = 100;
		final int PERMISSIONS_REQUEST_BACKUP = 110;
		final int PERMISSIONS_REQUEST_RESTORE = 120;
		final int PERMISSIONS_REQUEST_IMPORT = 200;
		final int PERMISSIONS_REQUEST_IMPORT2 = 210;

		if(requestCode == PERMISSIONS_REQUEST_STORE)
			ensureStorageDirectory();
		else if((requestCode == PERMISSIONS_REQUEST_BACKUP) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			backupData();
		else if((requestCode == PERMISSIONS_REQUEST_RESTORE) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			restoreData();
		else if((requestCode == PERMISSIONS_REQUEST_IMPORT) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			migrateFromGmail();
		else if((requestCode == PERMISSIONS_REQUEST_IMPORT2) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			confirmMigrationFromUri();

		// The menu is rebuilt after every result, granted or not.
		invalidateOptionsMenu();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Drive settings are reloaded before prepareGoogleDrive so it sees the current setting,
		// and the menu rebuild then reflects the fragment state.
		mdr.loadDriveSettings();
		prepareGoogleDrive();
		invalidateOptionsMenu();
		mdr.resumeAd();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Read back by the DialogRequest constructor in onCreate.
		dialogRequest.saveState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
}
