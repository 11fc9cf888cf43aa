/*
 * Wraps a bound storage service so a caller can sign in to a Google account, send file operations
 * as intents, and stream one download and one upload at a time. Each operation builds an intent,
 * hands it to the service with a binder callback, and reposts the reply to the handler so caller
 * callbacks run there. Transfers go through TransferTask: the service calls receiveFiles with a
 * pair of descriptors, a pooled thread copies bytes while computing an MD5 digest, and
 * deliverBundle or abort reports the single final status. A watchdog started with each task aborts
 * it if the timeout passes first.
 */
package app.drive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import aidl.GoogleSignInCallback;
import aidl.StatusCallback;
import aidl.StorageService;
import aidl.StreamCallback;
import storage.StorageConnection;
import storage.StorageItem;
import storage.StreamReader;
import storage.StreamWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

/**
 * Sign-in state lives in the account field: isSignedIn and getEmail read it, signIn and signOut
 * change it from handler posts, and disconnection clears it.
 */
public class DriveStorageClient extends StorageConnection implements StorageCallbacks {
	/**
	 * 接続が完了したらサインイン実行
	 */
	@Override
	protected void onInformationReceived(Bundle info) {
		// signIn itself returns while service is null or an account is already held, so a repeated
		// information delivery does not start a second sign-in.
		super.onInformationReceived(info);
		signIn();
	}
	
	/**
	 * 切断されたらアカウントをクリア
	 */
	@Override
	protected void onDisconnected(int statusCode) {
		super.onDisconnected(statusCode);
		// With the account cleared, isSignedIn turns false, so the sign-in on the next connection
		// is not skipped.
		clearAccount();
	}

	/**
	 * サインイン完了通知（処理成功）
	 * 
	 */
	protected void onSignedIn(int status, GoogleSignInAccount account) {
		
	}

	/**
	 * サインイン完了通知（処理失敗）
	 * 
	 */
	protected void onSignInFailed(int status) {
		
	}

	/**
	 * サインアウト完了通知（処理成功）
	 * 
	 */
	protected void onSignedOut(int status) {
		
	}

	/**
	 * サインアウト失敗通知（処理失敗）
	 * 
	 */
	protected void onSignOutFailed(int status) {
		
	}

	/**
	 * One streaming transfer seen from both sides: the service drives it through the
	 * StreamCallback methods, and the caller holds it as a StorageItem to check the digest or
	 * cancel. Subclasses pick the data direction by choosing which descriptor to read, which to
	 * write and which side comes from the caller.
	 */
	public static abstract class TransferTask 
		extends StreamCallback.Stub
		implements StorageItem {
		private final StorageCallbacks.IntCallback progressListener;
		final StorageCallbacks.BundleCallback callback;
		private final ExecutorService executor;
		private final StorageService driveApi;
		private final Handler handler;
		private final long timeoutMillis;
		/**
		 * Set by abort; the copy loop checks it before each read, and deliverBundle stops
		 * reporting once it is set.
		 */
		private volatile boolean stopped;
		/**
		 * Marks any copy or close error; if set before deliverBundle arrives, a service success is
		 * reported as Integer.MIN_VALUE, and verifyDigest returns false.
		 */
		private volatile boolean failed;
		/**
		 * Guarded by synchronizing on the task so the completion callback is posted at most once,
		 * whichever of deliverBundle, abort or the watchdog comes first.
		 */
		private volatile boolean finished;
		private volatile FutureTask<Void> watchdog;
		/**
		 * MD5 of every byte the copy loop moved; written in the worker's finally before doneLatch
		 * is released, so verifyDigest reads it only after that latch opens.
		 */
		private byte[] digest;
		/**
		 * Released when the copy ends or on abort; verifyDigest blocks on it.
		 */
		private final CountDownLatch doneLatch;
		private volatile boolean aborted;
		/**
		 * Stays -1 until the service hands over streams; abort asks the service to cancel only
		 * once a non-negative id is known.
		 */
		private volatile int transferId;
		/**
		 * With ready false it is released at construction, so only doneLatch holds verifyDigest
		 * back; with ready true, abort releases it.
		 */
		private final CountDownLatch readyLatch;

		TransferTask(final Handler handler, final StorageService driveApi, 
				final ExecutorService executor, boolean ready, long timeoutMillis, 
				final IntCallback progressListener, final BundleCallback callback) {
			super();
			transferId = -1;
			failed = false;
			finished = false;
			digest = null;
			doneLatch = new CountDownLatch(1);
			aborted = false;
			readyLatch = new CountDownLatch(1);
			this.stopped = false;
			this.handler = handler;
			this.driveApi = driveApi;
			this.executor = executor;
			this.timeoutMillis = timeoutMillis;
			this.progressListener = progressListener;
			this.callback = callback;
			// Run last, after every field is set, because the watchdog thread may call abort,
			// which reads them.
			prepare(ready);
		}

		private void prepare(boolean ready) {
			if (!ready) {
				readyLatch.countDown();
			}
			// The timeout clock starts at construction, not when streams arrive, so timeoutMillis
			// bounds the wait for the service plus the copy.
			startWatchdog();
		}

		/**
		 * 転送中断
		 * 
		 * @param status 中断時ステータス
		 */
		void abort(int status) {
			// Set before anything else so a racing deliverBundle from the service does not report
			// a second result and the copy loop exits on its next pass.
			stopped = true;
			// Both latches are opened so a caller blocked in verifyDigest wakes and gets false, as
			// stopped is now set.
			doneLatch.countDown();
			readyLatch.countDown();
			notifyCompletion(null, status);
			// No id means the service never handed over streams, so there is nothing to cancel
			// remotely; a RemoteException here is only logged because the callback has already
			// been posted.
			if (transferId >= 0) {
				try {
					driveApi.cancelTransfer(transferId);
				} catch (final RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void deliverBundle(Bundle bundle) {
			// Negative service statuses (sign bit set) map to one of three codes by checking bit
			// 24 (16777216) first, then bit 26 (67108864), falling back to Integer.MIN_VALUE;
			// non-negative statuses become 0, or Integer.MIN_VALUE if the local copy failed. For
			// example 0x81000000 has the sign bit and bit 24 set and yields -2146435072, while
			// 0x84000000 yields -2145386496.
			int status = bundle.getInt("BUNDLE_STATUS");
			// サービス側のステータスを結果コードへ変換
			int storageStatus = ((status & Integer.MIN_VALUE) != 0) ?
					(((status & 16777216) != 0) ?
							-2146435072 :
							((status & 67108864) != 0) ?
									-2145386496 :
									Integer.MIN_VALUE)
					:
							(failed) ? 
									Integer.MIN_VALUE : 0;
			// After an abort the abort call has already reported, so the service's late result is
			// dropped.
			if (!stopped) {
				notifyCompletion(bundle, storageStatus);
			}
		}
		
		@Override
		public boolean verifyDigest(byte[] digest) {
			boolean available = false;
			try {
				// Waits without a timeout for the copy to end and for the ready gate; an interrupt
				// counts as a failure.
				doneLatch.await();
				readyLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				failed = true;
				return false;
			}
			if (stopped || aborted) {
				failed = true;
			}
			if (!failed) {
				// A match needs both digests present and equal byte for byte; a null from either
				// side gives false.
				if ((this.digest != null) && (digest != null)
						&& Arrays.equals(this.digest, digest)) {
					available = true;
				}
			}

			return available;
		}

		@Override
		public boolean receiveFiles(final int id, final ParcelFileDescriptor[] streams) {
			// Recorded before the stream check so abort can still cancel this id on the service
			// when the streams are unusable.
			transferId = id;
			// Returning false leaves the task open; it then finishes only through deliverBundle,
			// abort or the watchdog.
			if ((streams == null) || (streams[0] == null) || (streams[1] == null)) {
				return false;
			}
			// The copy runs on the executor so this binder call returns at once.
			Runnable bgTask = new Runnable() {
				@Override
				public void run() {
					MessageDigest checksum = null;
					InputStream input = null;
					OutputStream output = null;
					try {
						checksum = MessageDigest.getInstance("MD5");
						// The subclass may return its own stream; when it returns null the data
						// must come from a StreamWriter box feeding a pipe.
						input = openInputStream(streams);
						if (input == null) {
							final StreamWriter inputBox = openInputBox();
							if (inputBox == null) {
								throw new IOException("no input stream");
							}
							// A pipe with a 1 MiB buffer: the box writes into toUser from its side
							// while this loop reads fromStream.
							final PipedOutputStream toUser = new PipedOutputStream();
							final PipedInputStream fromStream = new PipedInputStream(
									toUser, 1048576);
							input = fromStream;
							inputBox.write(TransferTask.this, toUser);
						}
	
						boolean pipedOutput = false;
						// Same fallback for the sink: without a direct stream, bytes go into a
						// pipe whose other end is passed to a StreamReader box.
						output = openOutputStream(streams);
						if (output == null) {
							final StreamReader outputBox = openOutputBox();
							if (outputBox == null) {
								throw new IOException("no output stream");
							}
							final PipedOutputStream fromStream = new PipedOutputStream();
							final PipedInputStream toUser = new PipedInputStream(
									fromStream, 1048576);
							output = fromStream;
							outputBox.read(TransferTask.this, toUser);
							pipedOutput = true;
						}
	
						// One 1 MiB buffer per transfer; each read may return fewer bytes.
						byte[] buffer = new byte[1048576];
						for (;;) {
							// Checked before each read, so a cancel takes effect only between
							// reads; the listener then sees (-1, -1).
							if (stopped) {
								failed = true;
								if (progressListener != null) {
									progressListener.onIntResult(-1, -1);
								}
								break;
							}
							int size = input.read(buffer);
							// End of stream: the listener gets (1, -1), since read returns -1
							// here.
							if (size < 0) {
								if (progressListener != null) {
									progressListener.onIntResult(1, size);
								}
								break;
							}
							// A zero-length read updates nothing and loops again.
							if (size > 0) {
								checksum.update(buffer, 0, size);
								// Write errors into the pipe are logged and ignored, so the copy
								// and digest go on; a write error on a direct stream ends the loop
								// and sets failed.
								if (pipedOutput) {
									try {
										output.write(buffer, 0, size);
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else {
									output.write(buffer, 0, size);
								}
								if (progressListener != null) {
									progressListener.onIntResult(0, size);
								}
							}
						}
					} catch (IOException | NoSuchAlgorithmException e) {
						e.printStackTrace();
						failed = true;
					} finally {
						// Both streams are closed even after an error; a close failure also marks
						// the transfer failed.
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
								failed = true;
							}
						}
						if (output != null) {
							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
								failed = true;
							}
						}
	
						// Computed even after a failure; verifyDigest rejects the result through the
						// failed flag rather than through a null digest.
						digest = (checksum != null) ? checksum.digest() : null;
						// Released in finally so verifyDigest cannot wait forever, whatever the loop
						// did.
						doneLatch.countDown();
					}
				}
			};

			// The FutureTask carries the id as its result; returning true only means the copy was
			// queued.
			final FutureTask<Integer> task = new FutureTask<Integer>(bgTask, id);
			executor.execute(task);
			return true;
		}

		public void cancel() {
			// Cancelling reports through the same abort path as a timeout, with its own status
			// code.
			abort(-1073741824);
		}

		/**
		 * 転送処理完了（成否確定）
		 * 
		 * @param bundle 結果パラメータ
		 * @param status 処理ステータス
		 */
		void notifyCompletion(final Bundle bundle, final int status) {
			// The watchdog is stopped first so it cannot abort a transfer that already has a
			// result.
			cancelWatchdog();
			synchronized(this) {
				// Only the first caller wins; later results from the service, abort or the
				// watchdog are dropped. The callback runs on the handler's thread, not the
				// caller's.
				if (!finished) {
					finished = true;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onBundleResult(bundle, status);
							}
						}
					});
				}
			}
		}

		/**
		 * Return a direct stream or null; null makes the copy fall back to the matching box, and a
		 * box that is also null fails the transfer with an IOException.
		 */
		abstract InputStream openInputStream(ParcelFileDescriptor[] streams) 
				throws IOException;
		abstract StreamReader openOutputBox() throws IOException;
		abstract OutputStream openOutputStream(ParcelFileDescriptor[] streams) 
				throws IOException;
		abstract StreamWriter openInputBox() throws IOException;

		void cancelWatchdog() {
			if (watchdog != null) {
				// cancel(true) interrupts the sleeping watchdog thread, which then logs and ends
				// without aborting.
				watchdog.cancel(true);
			}
			watchdog = null;
		}

		void startWatchdog() {
			Runnable bgTask = new Runnable() {
				@Override
				public void run() {
					try {
						// If timeoutMillis passes before notifyCompletion cancels this task, the
						// transfer is aborted with the timeout status.
						Thread.sleep(timeoutMillis);
						abort(-2113929216);
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			watchdog = new FutureTask<Void>(bgTask, null);
			executor.execute(watchdog);
		}
	}

	/**
	 * Reads the service's descriptor into the caller's OutputStream; the output box is always
	 * null, so a null outputStream fails the copy with "no output stream".
	 */
	public static class DownloadTask extends TransferTask {
		final StreamReader outputBox;
		final OutputStream outputStream;

		DownloadTask(Handler handler, StorageService driveApi, 
				ExecutorService executor, OutputStream outputStream, long timeoutMillis,
				IntCallback progressListener, BundleCallback callback) {
			super(handler, driveApi, executor, false, timeoutMillis, progressListener, callback);
			this.outputStream = outputStream;
			outputBox = null;
		}

		@Override
		InputStream openInputStream(ParcelFileDescriptor[] streams) throws IOException {
			// The write-side descriptor is closed because a download only reads;
			// AutoCloseInputStream closes streams[0] when the copy closes its input.
			streams[1].close();
			return new ParcelFileDescriptor.AutoCloseInputStream(streams[0]);
		}

		@Override
		StreamReader openOutputBox() {
			return outputBox;
		}

		@Override
		OutputStream openOutputStream(ParcelFileDescriptor[] streams) {
			return outputStream;
		}

		@Override
		StreamWriter openInputBox() throws IOException {
			// Not reached, since openInputStream here never returns null.
			throw new IOException("no use output stream box");
		}
	}

	/**
	 * Mirror of DownloadTask: reads the caller's InputStream and writes to the service's
	 * descriptor; a null inputStream fails the copy with "no input stream".
	 */
	public static class UploadTask extends TransferTask {
		final StreamWriter inputBox;
		final InputStream inputStream;

		UploadTask(Handler handler, StorageService driveApi, 
				ExecutorService executor, InputStream inputStream, long timeoutMillis,
				IntCallback progressListener, BundleCallback callback) {
			super(handler, driveApi, executor, false, timeoutMillis, progressListener, callback);
			this.inputStream = inputStream;
			inputBox = null;
		}

		@Override
		InputStream openInputStream(ParcelFileDescriptor[] streams) {
			return inputStream;
		}

		@Override
		StreamReader openOutputBox() throws IOException {
			throw new IOException("no use output stream box");
		}

		@Override
		OutputStream openOutputStream(ParcelFileDescriptor[] streams)
				throws IOException {
			// The read-side descriptor is closed because an upload only writes;
			// AutoCloseOutputStream closes streams[1] with the output.
			streams[0].close();
			return new ParcelFileDescriptor.AutoCloseOutputStream(streams[1]);
		}

		@Override
		StreamWriter openInputBox() {
			return inputBox;
		}
	}

	/**
	 * At most one task per direction; download and upload fill these under the client's lock, and
	 * each task's wrapper callback clears its own slot.
	 */
	private volatile DownloadTask downloadTask;
	private volatile UploadTask uploadTask;
	private volatile GoogleSignInAccount account = null;
	
	public DriveStorageClient(Context context, int executorLimit) {
		super(context, executorLimit);
	}
	
	private void clearAccount() {
		account = null;
	}

	private void setAccount(GoogleSignInAccount account) {
		// Replaces the held account only when it differs by equals, so an equal account from a
		// repeated sign-in leaves the held instance in place.
		if (!account.equals(this.account)) {
			this.account = account;
		}
	}

	public boolean isSignedIn() {
		return (account != null);
	}
	
	public String getEmail() {
		// An empty string, not null, when signed out.
		return (account == null) ? "" : account.getEmail();
	}
	
	/**
	 * Skips a null callback; otherwise reposts to the handler, so results arrive on the handler's
	 * thread even when the binder reply came on a binder thread.
	 */
	private void notifyResult(final StringIntCallback callback, 
			final String fileId, final int status) {
		if (callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onStringResult(fileId, status);
			}
		});
	}

	private void notifyTransfer(final BundleCallback callback, final Bundle bundle, 
			final int status) {
		if (callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onBundleResult(bundle, status);
			}
		});
	}

	public void signIn() {
		// Nothing happens without a bound service or when already signed in; no callback reports
		// either case.
		if (service == null) {
			return;
		}
		if (isSignedIn()) {
			return;
		}
		
		try {
			service.signIn(new GoogleSignInCallback.Stub() {
				@Override
				public void onSignInResult(final int status, 
						final GoogleSignInAccount result) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Success needs a non-negative status and a non-null account; anything
							// else goes to onSignInFailed. Both run on the handler's thread.
							if ((status >= 0) && (result != null)) {
								setAccount(result);
								onSignedIn(status, result);
							} else {
								onSignInFailed(status);
							}
						}
					});
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
			// This failure is reported directly on the calling thread, not through the handler.
			onSignInFailed(-2146435072);
		}
	}

	public void signOut() {
		if (service == null) {
			return;
		}
		if (!isSignedIn()) {
			return;
		}
		try {
			service.signOut(new StatusCallback.Stub() {
				@Override
				public void onStatus(final int status) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The account is cleared only on a non-negative status; on failure it
							// stays held and isSignedIn remains true.
							if (status >= 0) {
								clearAccount();
								onSignedOut(status);
							} else {
								onSignOutFailed(status);
							}
						}
					});
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
			onSignOutFailed(-2146435072);
		}
	}

	private void sendRequest(Intent intent, final StringIntCallback callback) {
		// Without a service the callback still hears back, through the handler, with a null file
		// id.
		if (service == null) {
			notifyResult(callback, null, -2147418112);
			return;
		}
		try {
			service.startStreamWithResult(intent, new aidl.BundleCallback.Stub() {
				@Override
				public void deliverBundle(Bundle bundle) {
					// The reply's file id and status pass through unchanged; only the thread
					// changes.
					String fileId = bundle.getString("BUNDLE_FILE_ID");
					int status = bundle.getInt("BUNDLE_STATUS");
					notifyResult(callback, fileId, status);
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyResult(callback, null, -2146435072);
		}
	}

	@Override
	public void createFolder(String parentId, String folderName,
			StringIntCallback callback) {
		// Each file operation builds an intent whose action names the operation and whose extras
		// carry its arguments; sendRequest then relays the service's reply.
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_CREATE_FOLDER");
		intent.putExtra("extra_parent_id", parentId);
		intent.putExtra("extra_file_name", folderName);
		sendRequest(intent, callback);
	}

	@Override
	public void moveItem(String fileId, String parentId, 
			String nextParentId, StringIntCallback callback) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_MOVE_PARENT");
		intent.putExtra("extra_file_id", fileId);
		intent.putExtra("extra_parent_id", parentId);
		intent.putExtra("extra_next_parent_id", nextParentId);
		sendRequest(intent, callback);
	}

	@Override
	public void deleteItem(String fileId, StringIntCallback callback) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_DELETE_FILE");
		intent.putExtra("extra_file_id", fileId);
		sendRequest(intent, callback);
	}

	@Override
	public void renameItem(String fileId, String fileName,
			StringIntCallback callback) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_RENAME_FILE");
		intent.putExtra("extra_file_id", fileId);
		intent.putExtra("extra_file_name", fileName);
		sendRequest(intent, callback);
	}

	@Override
	public void copyItem(String parentId, String fileName, String sourceFileId,
			StringIntCallback callback) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_COPY_FILE");
		intent.putExtra("extra_parent_id", parentId);
		intent.putExtra("extra_file_name", fileName);
		intent.putExtra("extra_source_file_id", sourceFileId);
		sendRequest(intent, callback);
	}

	@Override
	public void trashItem(String fileId, boolean trash,
			StringIntCallback callback) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_TRASH_FILE");
		intent.putExtra("extra_file_id", fileId);
		intent.putExtra("extra_trash", trash);
		sendRequest(intent, callback);
	}

	@Override
	public void syncItem(String fileId, int level, StringIntCallback callback) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_SYNC_DRIVE");
		// The sync type is fixed at 16 for every call; only the file id and level vary.
		intent.putExtra("extra_sync_type", 16);
		intent.putExtra("extra_file_id", fileId);
		intent.putExtra("extra_sync_level", level);
		sendRequest(intent, callback);
	}

	public void cleanUp(StringIntCallback callback) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_CLEAN_UP");
		intent.putExtra("extra_space_id", "drive");
		sendRequest(intent, callback);
	}

	private void sendDownloadIntent(String fileId, DownloadTask downloadTask) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_DOWNLOAD");
		intent.putExtra("extra_file_id", fileId);
		try {
			service.startStream(intent, downloadTask);
		} catch (RemoteException e) {
			e.printStackTrace();
			downloadTask.abort(-2146435072);
		}
	}

	public void cancelTransfers() {
		// Each slot is read once into a local because the wrapper callback may clear the volatile
		// field; cancel posts the callback later, so the slot is cleared here at once.
		final UploadTask task = uploadTask;
		if (task != null) {
			task.cancel();
			uploadTask = null;
		}
		final DownloadTask downloadTask = this.downloadTask;
		if (downloadTask != null) {
			downloadTask.cancel();
			this.downloadTask = null;
		}
	}
	
	public StorageItem download(String fileId, OutputStream outputStream, long timeoutMillis, 
			final IntCallback progressListener, final BundleCallback callback) {
		// The failure is posted to the callback and null returned; no task is created and the slot
		// stays empty.
		if (service == null) {
			notifyTransfer(callback, null, -2147418112);
			return null;
		}
		synchronized(this) {
			// A second download before the first task reports a result throws; the check and the
			// assignment share the lock so two callers cannot both pass.
			if (downloadTask != null) {
				throw new IllegalStateException("download thread not consumed yet");	
			}
			// The wrapper forwards to the caller's callback and then frees the slot, finding its
			// own task through the task's callback field.
			downloadTask = new DownloadTask(handler, service, executor, outputStream, timeoutMillis, 
					progressListener, new BundleCallback() {
						@Override
						public void onBundleResult(Bundle bundle, int status) {
							if (callback != null) {
								callback.onBundleResult(bundle, status);
							}
							// Cleared after the caller's callback so a new download can start from
							// inside that callback only after it returns; a download started after a
							// cancel keeps its slot.
							if ((downloadTask != null) && (downloadTask.callback == this)) {
								downloadTask = null;
							}
						}
					});
		}
		// A remote failure aborts the task: the callback hears of it once and the slot is freed.
		sendDownloadIntent(fileId, downloadTask);
		// The caller uses the returned item to cancel or to check the digest once the copy ends.
		return downloadTask;
	}

	private void sendUploadIntent(String folderId, String fileId, String fileName, String mimeType,
			UploadTask uploadTask) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_UPLOAD");
		intent.putExtra("extra_parent_id", folderId);
		intent.putExtra("extra_file_id", fileId);
		intent.putExtra("extra_file_name", fileName);
		intent.putExtra("extra_mime_type", mimeType);
		try {
			service.startStream(intent, uploadTask);
		} catch (RemoteException e) {
			e.printStackTrace();
			uploadTask.abort(-2146435072);
		}
	}

	public StorageItem upload(String folderId, String fileId, String fileName, String mimeType, 
			InputStream inputStream, long timeoutMillis, final IntCallback progressListener, 
			final BundleCallback callback) {
		if (service == null) {
			notifyTransfer(callback, null, -2147418112);
			return null;
		}
		synchronized(this) {
			// Same one-at-a-time rule as download, under the same lock.
			if (uploadTask != null) {
				throw new IllegalStateException("upload thread not consumed yet");
			}
			uploadTask = new UploadTask(handler, service, executor, inputStream, timeoutMillis, 
					progressListener, new BundleCallback() {
						@Override
						public void onBundleResult(Bundle bundle, int status) {
							if (callback != null) {
								callback.onBundleResult(bundle, status);
							}
							if ((uploadTask != null) && (uploadTask.callback == this)) {
								uploadTask = null;
							}
						}
					});
		}
		// A RemoteException aborts the upload, so the callback hears of it once and the slot is
		// freed.
		sendUploadIntent(folderId, fileId, fileName, mimeType, uploadTask);
		return uploadTask;
	}

	public void callSql(int resultMapId, Bundle sqlBundle,
			StringIntCallback callback) {
		Intent intent = new Intent("example.android.storageservice.ACTION_GD_CALL_SQL");
		// The request goes through sendRequest, so the reply arrives as a string and a status like
		// any other operation.
		intent.putExtra("extra_sql_command", resultMapId);
		sendRequest(intent, callback);
	}
}
