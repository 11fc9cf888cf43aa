/*
 * Runs cloud-drive browsing and file transfers for a host activity, which must implement
 * DriveListener. On attach it connects a storage client. Once an account with an email is signed
 * in, it starts one tree loader per extension entry, and these loaders feed the file dialog. Tree
 * operations and transfers show progress, wrap their results and report back through
 * CallbackQueue, which holds listener calls while the fragment is paused and replays them on
 * resume. Request parameters, tree roots and the selected folder are kept in fields so that a
 * re-attached fragment can rebuild its loaders and dialog.
 */
package app.drive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.adapter.TreeListAdapter;
import app.dialog.base.DialogController;
import app.files.ResIds;
import app.util.SizeFormatter;
import builder.CustomViewDialog;
import builder.DialogBuilder;
import builder.FileDialog;
import dialog.DialogHostFragment;
import filetree.FileNode;
import retain.RetainExecutionFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class DriveFragment extends RetainExecutionFragment implements StorageCallbacks {
	/**
	 * Created in onCreate and starts paused, so every listener call made before the first onResume
	 * waits in its queue.
	 */
	protected CallbackQueue callbackQueue;
	/**
	 * Patterns for the tree loaders, one loader per entry with id 426905860 plus its index.
	 * setExtensions sets them only while this is null, and initLoader falls back to a single null
	 * entry.
	 */
	protected String[] extensions;
	/**
	 * Set in onAttach only after markInitialized and cleared in onDetach; drainQueue passes
	 * whatever value it holds at resume time.
	 */
	protected DriveListener listener = null;
	private boolean initialized = false;
	/**
	 * The pending request fields hold the last showFileDialog call so onAttach can rebuild a
	 * restored dialog's builder; pendingRequestType also gates downloads and uploads.
	 */
	protected int pendingRequestId;
	protected int pendingRequestType;
	protected int pendingTitleId;
	protected int pendingMode;
	protected String pendingName;

	protected DriveStorageClient driveService = null;
	protected DriveTreeLoader fileLoader = null;
	/**
	 * Roots saved by saveRoots, keyed by extension entry, and passed to FileDialog.createAdapter
	 * when initLoader rebuilds the loaders.
	 */
	private final Map<String, FileNode> rootsByExtension = new HashMap<>();
	/**
	 * Folder to select once the file dialog is available. It is set from a finished operation when
	 * no dialog is shown, or from the dialog's selection in onPause, and onAttach consumes it.
	 */
	private String pendingFolderId = null;
	/**
	 * Cleared while the install dialog is up so repeated calls don't stack a second one; either
	 * button sets it back.
	 */
	private boolean dialogAllowed = true;
	/**
	 * firstLaunch and showingWelcome steer sign-in failures: the first failure opens the welcome
	 * screen, and a later failure while that flow is active shows the sign-in dialog instead.
	 */
	private boolean firstLaunch = true;
	private boolean showingWelcome = false;

	/**
	 * Host callbacks. Most arrive through callbackQueue, but selections, folder picks and
	 * cancellations call listener directly.
	 */
	public interface DriveListener {
		void onStorageConnected(Bundle b);

		void onSignOutFailed(int reason);

		void onSignInFailed(int code);

		void onSelection(int requestId, Labeled[] data);

		void onCancelled();
		void onUploaded(int requestType, Bundle statusInfo, int errorCode);
		void onDownloaded(int requestType, Bundle statusInfo, int errorCode, byte[] bytes);
		void onSignOutSucceeded(int code);
		void onStorageDisconnected(int code);
		void onSignInSucceeded(int status, GoogleSignInAccount account);
		void onFolderPicked(int requestType, String folderId, String fileId, String fileName, String mimeType);
	}
	private void connectDrive() {
		if(driveService != null) {
			driveService.connect();
		}
	}
	/**
	 * True when the package manager has a launch intent for the storage service app; connect uses
	 * this to choose between creating a client and offering installation.
	 */
	private boolean isStorageServiceInstalled() {
		Context context = getContext();
		PackageManager packageManager = context.getPackageManager();
		return packageManager.getLaunchIntentForPackage("com.example.android.storageservice") != null;
	}

	/**
	 * Keeps each account's current tree root before the loader is dropped. The key is the pattern
	 * given to loadFolder, which is the extensions entry (possibly null), so initLoader finds
	 * the root again with the same entry.
	 */
	private void saveRoots() {
		if(fileLoader != null) {
			if(extensions != null) {
				for(int i = 0; i < extensions.length; i++) {
					// Same id scheme as initLoader, so index i maps back to extensions[i].
					int loaderId = 426905860 + i;
					if(fileLoader.hasLoader(loaderId)) {
						TreeListAdapter adapter = fileLoader.getAdapter(loaderId);
						if(adapter != null) {
							rootsByExtension.put(fileLoader.getExtensionPattern(loaderId),
												(FileNode) adapter.getRoot());
						}
						// The loader is removed even without an adapter. fileLoader is then
						// dropped so the next initLoader builds a fresh one for the current
						// activity and email.
						fileLoader.removeLoader(loaderId);
					}
				}
			}
			fileLoader = null;
		}
	}
	/**
	 * Closes and forgets the client so a later connect creates a new one.
	 */
	private void releaseService() {
		if(driveService != null) {
			driveService.close();
		}
		driveService = null;
	}
	/**
	 * Result handler for tree operations. It always dismisses progress, then selects the returned
	 * id in the open dialog or keeps it for onAttach; a null id only dismisses progress.
	 */
	private void setFolderId(String folderId) {
		dismissProgressDialog(false);
		if(folderId != null) {
			DialogHostFragment df = findFileDialog();
			if(df != null) {
				((FileDialog) df.getBuilder()).scheduleSelectByName(folderId);
			}
			else pendingFolderId = folderId;
		}
	}
	/**
	 * Returns false only when the storage service app is missing, after offering the install
	 * dialog. Otherwise it keeps the existing client or creates one on the application context,
	 * whose overrides forward each event to the listener through callbackQueue.
	 */
	private boolean connect(final Context context) {
		if(!isStorageServiceInstalled()) {
			showInstallDialog();
			return false;
		}
		if(driveService != null) {
			return true;
		}
		driveService = new DriveStorageClient(context.getApplicationContext(), 1) {
			@Override
			protected void onSignInFailed(final int code) {
				super.onSignInFailed(code);
				callbackQueue.runOrQueue(listener, new CallbackQueue.QueuedAction(){
					public void apply(DriveListener q) {
						q.onSignInFailed(code);
						// Example: the first failure sets firstLaunch false and opens the welcome
						// screen; the next failure, with showingWelcome still true, shows the
						// sign-in dialog. After that dialog's positive button clears
						// showingWelcome, later failures only notify the listener. Its negative
						// button resets firstLaunch, so the welcome screen opens again.
						if(firstLaunch) {
							firstLaunch = false;
							showingWelcome = true;
							openWelcomeActivity();
						}
						else if(showingWelcome) {
							showSignInDialog();
						}
					}
				});
			}

			@Override
			protected void onSignedIn(final int status, final GoogleSignInAccount account) {
				super.onSignedIn(status, account);
				// Loaders start before the listener is told, so a file dialog opened from
				// onSignInSucceeded passes the hasLoader check, provided the account has an email.
				initLoader();
				// Each sign-in syncs the root at level 1 and runs cleanUp before the listener
				// hears of it.
				driveService.syncItem("root", 1, null);
				driveService.cleanUp(null);
				callbackQueue.runOrQueue(listener, new CallbackQueue.QueuedAction(){
					public void apply(DriveListener q) {
						q.onSignInSucceeded(status, account);
					}
				});
			}

			@Override
			protected void onSignOutFailed(final int code) {
				super.onSignOutFailed(code);
				// Sign-out progress is started by clearAccount, so both sign-out outcomes dismiss
				// it.
				dismissProgressDialog(false);
				callbackQueue.runOrQueue(listener, new CallbackQueue.QueuedAction(){
					public void apply(DriveListener q) {
						q.onSignOutFailed(code);
					}
				});
			}

			@Override
			protected void onSignedOut(final int code) {
				super.onSignedOut(code);
				dismissProgressDialog(false);
				// Dropping the loaders here means the next sign-in's initLoader starts new ones
				// under the new account's email, seeded with the saved roots.
				saveRoots();
				callbackQueue.runOrQueue(listener, new CallbackQueue.QueuedAction(){
					public void apply(DriveListener q) {
						q.onSignOutSucceeded(code);
					}
				});
			}

			@Override
			protected void onInformationReceived(final Bundle info) {
				super.onInformationReceived(info);
				callbackQueue.runOrQueue(listener, new CallbackQueue.QueuedAction(){
					public void apply(DriveListener q) {
						q.onStorageConnected(info);
					}
				});
			}

			@Override
			protected void onDisconnected(final int reason) {
				super.onDisconnected(reason);
				callbackQueue.runOrQueue(listener, new CallbackQueue.QueuedAction(){
					public void apply(DriveListener q) {
						// 65536: the storage service is not available
						if(reason == 65536) {
							showInstallDialog();
						}
						else q.onStorageDisconnected(reason);
					}
				});

			}
		};
		return true;
	}
	/**
	 * showFileDialog always uses the tag file_dialog, so this returns that dialog, or null when
	 * none is attached under the tag.
	 */
	private DialogHostFragment findFileDialog() {
		DialogHostFragment df;
		FragmentManager fm = getFragmentManager();
		df = (DialogHostFragment) fm.findFragmentByTag("file_dialog");
		return df;
	}
	/**
	 * Starts the storage service app's welcome activity by explicit component name.
	 */
	private void openWelcomeActivity() {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.example.android.storageservice",
				"com.example.android.storageservice.WelcomeActivity");
		getContext().startActivity(launchIntent);
	}
	/**
	 * Tree operations accept no caller callback here: a non-null one throws, and the null result
	 * lets wrapCallback apply only its own handling.
	 */
	private StringIntCallback noCallback(StringIntCallback cb) {
		if(cb != null) {
			throw new UnsupportedOperationException("cannot set callback here");
		}
		return null;
	}
	/**
	 * Needs a client with a non-empty email; without one it returns at once, and showFileDialog
	 * keeps reporting still loading.
	 */
	private void initLoader() {
		String email = driveService.getEmail();
		if(email == null || email.length() == 0) {
			return;
		}
		if(fileLoader == null) {
			fileLoader = new DriveTreeLoader(getActivity(), getDialogCloser());
		}
		// loader ids start at 426905860, one per entry of extensions
		if(fileLoader.hasLoader(426905860)) return;
		// Filling in a one-entry array makes later setExtensions calls no-ops, and the null entry
		// loads the tree with no extension filter.
		if(extensions == null) {
			extensions = new String[1];
		}
		for(int i = 0; i < extensions.length; i++) {
			String extension = extensions[i];
			// Null on first load; otherwise the root that saveRoots kept for the same entry.
			FileNode node = rootsByExtension.get(extension);
			fileLoader.loadFolder(i + 426905860,
					FileDialog.createAdapter(getActivity(), node),
					email, "drive", extension);
		}
	}
	private void showInstallDialog() {
		if(!dialogAllowed) return;
		dialogAllowed = false;
		DialogBuilder builder = new CustomViewDialog(getContext(),
				ResIds.STORAGE_SERVICE_TITLE, ResIds.INSTALL_MESSAGE);
		builder.setButtons(ResIds.BUTTON_POSITIVE, ResIds.BUTTON_NEGATIVE,
				0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showingWelcome = false;
						dialogAllowed = true;
						// Positive opens the service's store page, restricted to the Play Store
						// app; negative tells the listener the request was cancelled.
						if(DialogInterface.BUTTON_POSITIVE == which) {
							final String storePackage = "com.android.vending",
									playUrl = "https://play.google.com/store/apps/details?id=";
							Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
							googlePlayIntent.setData(Uri.parse(playUrl + "com.example.android.storageservice"));
							googlePlayIntent.setPackage(storePackage);
							startActivity(googlePlayIntent);
						}
						else {
							listener.onCancelled();
						}
					}
		});
		builder.setUseSupportDialog(true);
		DialogController dc = new DialogController(getDialogCloser(), builder);
		dc.show();
	}
	/**
	 * Uses dismissAllowingStateLoss, so it does not fail after state has been saved, as can happen
	 * in onDestroy or in an uninitialized onAttach.
	 */
	private void dismissFileDialog() {
		DialogFragment df = findFileDialog();
		if(df != null) {
			df.dismissAllowingStateLoss();
		}
	}

	/**
	 * Starts progress of type 201 at once. The returned handler runs when the operation answers:
	 * it dismisses progress via setFolderId, selects the returned id, shows a toast on a negative
	 * error and finally forwards to callback if one was given.
	 */
	private StringIntCallback wrapCallback(final StringIntCallback callback) {
		StringIntCallback cb = new StringIntCallback() {
			public void onStringResult(String input, int error) {
				setFolderId(input);
				showFailureToast(error);
				if(callback != null) callback.onStringResult(input, error);
			}
		};
		setProgressType(201);
		showProgress(true);
		return cb;
	}

	private void showSignInDialog() {
		DialogBuilder builder = new CustomViewDialog(getContext(),
				ResIds.STORAGE_SERVICE_TITLE, ResIds.SIGN_IN_FAILED_MESSAGE);
		builder.setButtons(ResIds.BUTTON_POSITIVE, ResIds.BUTTON_NEGATIVE, 0,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showingWelcome = false;
				if(DialogInterface.BUTTON_POSITIVE == which) {
					// Positive gives up and tells the listener the request was cancelled.
					listener.onCancelled();
				}
				else {
					firstLaunch = true;
				}
			}
		});
		builder.setUseSupportDialog(true);
		DialogController dc = new DialogController(getDialogCloser(), builder);
		dc.show();
	}

	/**
	 * Only negative codes count as failures; zero and positive codes show nothing.
	 */
	private void showFailureToast(int error) {
		if(error < 0) {
			Toast.makeText(getContext(), ResIds.OPERATION_FAIL, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a dialog over the loader's adapter; DriveTreeLoader throws IllegalArgumentException
	 * for an unknown id. The same flag set is applied as both filter and type flags, and
	 * selections and folder picks go straight to listener, tagged with the request type.
	 */
	protected FileDialog createFileDialog(int loaderId, int type, int titleId, int mode, String pendingName) {
		FileDialog fb = fileLoader.createFileDialog(loaderId, titleId);
		fb.setMode(mode);
		fb.setPendingName(pendingName);
		fb.addFilterFlag(8388608);
		fb.addFilterFlag(4194304);
		fb.addFilterFlag(131072);
		fb.addFilterFlag(1048576);
		fb.addFilterFlag(16777216);
		fb.addFilterFlag(268435456);
		fb.addTypeFlag(8388608);
		fb.addTypeFlag(4194304);
		fb.addTypeFlag(131072);
		fb.addTypeFlag(1048576);
		fb.addTypeFlag(16777216);
		fb.addTypeFlag(268435456);
		fb.setAccessor(this);
		fb.setLayoutType(2);
		fb.setUseSupportDialog(true);
		fb.setSelectionCallback(new FileDialog.SelectionCallback() {
			@Override
			public void apply(Labeled[] selection) {
				listener.onSelection(type, selection);
			}
		});
		fb.setPathCallback(new FileDialog.PathCallback() {
			@Override
			public void apply(String dirId, String nodeId, String name, String mimeType) {
				listener.onFolderPicked(type, dirId, nodeId, name, mimeType);
			}
		});
		return fb;
	}

	public boolean isInitialized() {
		return initialized;
	}
	public boolean isSignedIn() {
		if(driveService != null) {
			return driveService.isSignedIn();
		}
		else return false;
	}
	public void browseRoot() {
		browseTo(1);
	}
	/**
	 * Requires driveService, which exists only after connect has succeeded; runs callSql with code
	 * 1, then syncs from the root down to level.
	 */
	public void browseTo(int level) {
		driveService.callSql(1, null, null);
		driveService.syncItem("root", level, null);
	}
	/**
	 * Download without a progress callback; the bytes arrive in onDownloaded.
	 */
	public void download(int requestType, String requestFileName) {
		downloadToStream(requestType, requestFileName, null);
	}
	@Override
	public void createFolder(String parentId, String folderName, StringIntCallback strCallback) {
		// Every tree operation here follows this pattern: the caller's callback must be null, and
		// the returned id is selected in the file dialog once the service answers.
		StringIntCallback wrapped = wrapCallback(noCallback(strCallback));
		driveService.createFolder(parentId, folderName, wrapped);
	}
	/**
	 * Only the request type of the last showFileDialog may download; any other type only shows a
	 * failure toast. The whole file is buffered in memory, and the progress wrapper runs before
	 * DownloadCallback queues the bytes for the listener.
	 */
	protected void downloadToStream(int requestType, String requestFileName, IntCallback intCallback) {
		if(requestType != pendingRequestType) {
			Toast.makeText(getContext(), ResIds.OPERATION_FAIL, Toast.LENGTH_SHORT).show();
			return;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		BundleCallback byteCallback = new DownloadCallback(this, requestType, output);
		BundleCallback bundleCallback = wrapTransferCallback(byteCallback);
		driveService.download(requestFileName, output, 21600000L, intCallback, bundleCallback);
	}
	@Override
	public void moveItem(String fileId, String parentId, String nextParentId, StringIntCallback callback) {
		StringIntCallback wrapped = wrapCallback(noCallback(callback));
		driveService.moveItem(fileId, parentId, nextParentId, wrapped);
	}
	public void uploadBytes(int requestType, String folderId, String fileId,
			String fileName, String mimeType, byte[] data) {
		uploadBytesTo(requestType, folderId, fileId, fileName, mimeType, data, null);
	}
	@Override
	public void deleteItem(String fileId, StringIntCallback callback) {
		StringIntCallback wrapped = wrapCallback(noCallback(callback));
		driveService.deleteItem(fileId, wrapped);
	}
	protected void uploadBytesTo(final int requestType, String folderId, String fileId,
			String fileName, String mimeType, byte[] data, IntCallback intCallback) {
		// Same request-type gate as downloadToStream. The data is streamed from memory, and the
		// result reaches onUploaded through callbackQueue after the wrapper has dismissed
		// progress.
		if(requestType != pendingRequestType) {
			Toast.makeText(getContext(), ResIds.OPERATION_FAIL, Toast.LENGTH_SHORT).show();
			return;
		}
		BundleCallback byteCallback = new BundleCallback() {
			@Override
			public void onBundleResult(final Bundle info, final int errorCode) {
				callbackQueue.runOrQueue(listener, new CallbackQueue.QueuedAction() {
					public void apply(DriveListener q) {
						q.onUploaded(requestType, info, errorCode);
					}
				});
			}
		};
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		BundleCallback bundleCallback = wrapTransferCallback(byteCallback);
		driveService.upload(folderId, fileId, fileName, mimeType,
				input, 21600000L, intCallback, bundleCallback);
	}
	/**
	 * Takes effect only while extensions is null, so it must run before the first initLoader; with
	 * no arguments it installs an empty array and no loaders start.
	 */
	public void setExtensions(String... names) {
		if(extensions == null) {
			extensions = names;
		}
	}
	/**
	 * Must be called before the fragment attaches or resumes. Until then onAttach only dismisses a
	 * leftover file dialog and onResume does nothing.
	 */
	public void markInitialized() {
		initialized = true;
	}
	@Override
	public void renameItem(String fileId, String fileName, StringIntCallback strCallback) {
		StringIntCallback wrapped = wrapCallback(noCallback(strCallback));
		driveService.renameItem(fileId, fileName, wrapped);
	}
	@Override
	public void copyItem(String parentId, String fileName, String sourceFileId, StringIntCallback strCallback) {
		StringIntCallback wrapped = wrapCallback(noCallback(strCallback));
		driveService.copyItem(parentId, fileName, sourceFileId, wrapped);
	}

	@Override
	public void trashItem(String fileId, boolean trash, StringIntCallback strCallback) {
		StringIntCallback wrapped = wrapCallback(noCallback(strCallback));
		driveService.trashItem(fileId, trash, wrapped);
	}
	public void openFileDialog(int requestType, int titleId, int mode, String extension, String selectedId) {
		showFileDialog(requestType, titleId, mode, extension, selectedId, null);
	}
	@Override
	public void syncItem(String fileId, int level, StringIntCallback strCallback) {
		// Unlike the other operations this one is not wrapped, so no progress is shown and no
		// result handling runs here.
		strCallback = noCallback(strCallback);
		driveService.syncItem(fileId, level, strCallback);
	}
	/**
	 * Shows "still loading" until the first loader exists. extension is matched
	 * case-insensitively, null matches a null entry, and no match falls back to the first extension.
	 */
	public void showFileDialog(int requestType, int titleId, int mode,
			String extension, String selectedId, String pendingName) {
		if(fileLoader == null || !fileLoader.hasLoader(426905860)) {
			Toast.makeText(getActivity(), ResIds.STILL_LOADING,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: with extensions {"txt", "pdf"} and extension "PDF", the loop stops at index 1
		// and resolvedId becomes 426905861, while "doc" keeps 426905860.
		int resolvedId = 426905860;
		for(int i = 0; i < extensions.length; i++) {
			boolean match = (extension == null && extensions[i] == null) ||
					(extension != null && extension.equalsIgnoreCase(extensions[i]));
			if(match) {
				resolvedId = i + 426905860;
				break;
			}
		}
		// Saved so onAttach can rebuild this dialog with the same loader, type, title, mode and
		// name, and so transfers can check their type.
		pendingRequestId = resolvedId;
		pendingRequestType = requestType;
		pendingTitleId = titleId;
		pendingMode = mode;
		this.pendingName = pendingName;
		FileDialog fb = createFileDialog(resolvedId, requestType, titleId, mode, pendingName);
		if(selectedId != null) fb.selectByName(selectedId);
		DialogHostFragment dg = new DialogHostFragment();
		dg.setBuilder(fb);
		dg.show(getFragmentManager(), "file_dialog");
	}
	/**
	 * Shows progress of type 200 with no timeout as soon as it is called. The returned callback
	 * dismisses that progress and calls showCancelable(false) for a negative error without flag
	 * 1073741824. It then forwards to infoCallback.
	 */
	protected BundleCallback wrapTransferCallback(final BundleCallback infoCallback) {
		BundleCallback bc = new BundleCallback() {
			@Override
			public void onBundleResult(Bundle input, int error) {
				dismissProgressDialog(false);
				if(error < 0 && !SizeFormatter.hasFlags(error, 1073741824)) {
					showCancelable(false);
				}
				if(infoCallback != null) infoCallback.onBundleResult(input, error);
			}
		};
		setProgressType(200);
		showProgressWithoutTimeout();
		return bc;
	}
	/**
	 * Does nothing until connect has created a client.
	 */
	public void refreshService() {
		if(driveService != null) {
			driveService.signIn();
		}
	}
	/**
	 * The progress shown here is dismissed in onSignedOut or onSignOutFailed.
	 */
	public void clearAccount() {
		showProgress(true);
		driveService.signOut();
	}

	@Override
	protected void onDialogCancelled() {
		super.onDialogCancelled();
		// Cancelling the progress dialog also cancels the client's running transfers.
		driveService.cancelTransfers();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The host must implement DriveListener; any other context throws.
		if(!(context instanceof DriveListener)) {
			throw new IllegalArgumentException("context must be implemented with callbacks");
		}
		// Before markInitialized nothing connects and listener is not set; only a leftover file
		// dialog is dismissed.
		if(!initialized) {
			dismissFileDialog();
			return;
		}
		listener = (DriveListener) context;
		if(!connect(context)) {
			return;
		}
		// Restarts the loaders that onDetach dropped; this does nothing while no account email is
		// known.
		initLoader();
		DialogHostFragment df = findFileDialog();
		// A file dialog still attached gets a fresh builder from the saved request fields. It
		// selects the folder remembered in onPause or from a finished operation.
		if(df != null) {
			FileDialog fb = createFileDialog(pendingRequestId, pendingRequestType,
					pendingTitleId, pendingMode, pendingName);
			if (pendingFolderId != null) {
				fb.selectByName(pendingFolderId);
				pendingFolderId = null;
			}
			df.setBuilder(fb);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue exists from creation, so client callbacks that arrive before the first resume
		// are held.
		callbackQueue = new CallbackQueue();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissFileDialog();
		releaseService();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Saving the roots and dropping the loader lets the next onAttach build a loader for the
		// new activity while keeping the trees.
		saveRoots();
		listener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if(driveService == null) return;
		DialogHostFragment df = findFileDialog();
		if(df != null) {
			FileDialog fb = (FileDialog) df.getBuilder();
			FileNode node = fb.getSelectedEntry();
			if(node != null) {
				// The display label is kept and later passed to selectByName.
				pendingFolderId = node.getDisplayLabel();
			}
		}
		// From here until onResume drains it, listener calls are queued instead of run.
		callbackQueue.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!initialized) return;
		if(!connect(requireContext())) return;
		// Queued calls replay with the current listener and the queue unpauses before the client
		// reconnects and signs in again.
		callbackQueue.drainQueue(listener);
		connectDrive();
		refreshService();
	}

	/**
	 * FIFO holder for listener calls. While paused, which is the initial state, runOrQueue stores
	 * actions; drainQueue replays them in arrival order, and later actions then run at once.
	 */
	public static class CallbackQueue {
		private final Queue<QueuedAction> queue = new LinkedList<>();
		private boolean paused = true;
		public interface QueuedAction {
			void apply(DriveListener q);
		}
		public boolean runOrQueue(DriveListener listener, QueuedAction action) {
			if(action == null) throw new IllegalArgumentException();
			// Returns offer's result when queuing and true when run at once; a null action always
			// throws.
			if(paused) return queue.offer(action);
			else action.apply(listener);
			return true;
		}
		public void drainQueue(DriveListener listener) {
			// paused stays true during the loop, so an action queued by a replayed action is
			// picked up by this same loop.
			for(QueuedAction next = queue.poll(); next != null; next = queue.poll()) {
				next.apply(listener);
			}
			paused = false;
		}
		public void pause() {
			paused = true;
		}
	}
}
