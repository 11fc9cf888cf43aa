/*
 * Resolves app directories: getBaseDir tries a shared folder under the external storage root and
 * falls back to the app-specific external files directory. Each subdirectory getter builds on
 * getBaseDir, creates the folder if needed, and returns null when the base is null, creation fails
 * or an exception occurs, which is printed. The methods lock on the class, so directory creation
 * and temp-file naming from this process run one at a time.
 */
package app.files;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

// アプリが使用するディレクトリを管理する。
// 外部ストレージ直下の共通ディレクトリが使えないときは
// アプリ固有の外部ディレクトリをベースとして使う。

public class StorageDirs {

	static synchronized public File getCardMemoDir(Context context) {
		File base = getBaseDir(context);
		if (base == null) return null;
		try {
			File dir = new File(base, "card-memo");
			// exists() is checked first so an existing folder is returned without a mkdirs call.
			if (dir.exists() || dir.mkdirs()) {
				return dir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static synchronized private File getAppExternalDir(Context context) {
		// A null type asks for the top-level app-specific folder; the platform returns null when
		// that storage is unavailable.
		return context.getExternalFilesDir(null);
	}

	// 外部ストレージがマウントされていないか、スコープストレージの場合は null を返す。
	public static File getExternalStorageRoot() {
		// Locks the same class monitor that the static synchronized methods use.
		synchronized (StorageDirs.class) {
			if (!isExternalStorageMounted()) return null;
			File root = Environment.getExternalStorageDirectory();
			// Scoped storage returns null here so that getBaseDir falls back to the app-specific
			// folder.
			if (isScopedStorage(root)) {
				return null;
			}
			return root;
		}
	}

	// 外部ストレージ直下の共通ディレクトリ
	synchronized private static File getSharedAppsDir() {
		File root = getExternalStorageRoot();
		if (root == null) return null;
		try {
			File dir = new File(root, "example-apps");
			if (dir.exists() || dir.mkdirs()) {
				return dir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static synchronized public File getBaseDir(Context context) {
		File dir = getSharedAppsDir();
		// The fallback is used when the shared folder is unavailable, so callers may get either
		// location.
		if (dir == null) dir = getAppExternalDir(context);
		return dir;
	}

	static synchronized public File getTimetableMakerDir(Context context) {
		File base = getBaseDir(context);
		if (base == null) return null;
		try {
			File dir = new File(base, "timetable-maker");
			if (dir.exists() || dir.mkdirs()) {
				return dir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static synchronized public File getTimetableFile(Context context, String fileName) {
		File dir = getTimetableMakerDir(context);
		if (dir == null) return null;
		try {
			// Only builds the path; the file itself is not created.
			return new File(dir, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static synchronized public File getTmpDir(Context context) {
		File base = getBaseDir(context);
		// A null base passes through; getTmpDirIn returns null for it.
		return getTmpDirIn(base);
	}

	synchronized private static File getTmpDirIn(File base) {
		try {
			if (base == null) return null;
			File dir = new File(base, "tmp");
			if (dir.exists() || dir.mkdirs()) {
				return dir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// tmp ディレクトリに prefix + ".tmp" + 連番 という名前の空ファイルを作成する。
	public static synchronized File createTempFile(Context context, String prefix) {
		File dir = getTmpDir(context);
		return createUniqueFile(dir, prefix);
	}

	private static synchronized File createUniqueFile(File dir, String prefix) {
		try {
			if (dir == null) return null;
			File f = null;
			// Example: prefix "memo" tries memo.tmp, then memo.tmp1, memo.tmp2 and so on, stopping
			// at the first name that does not exist.
			for (int i = 0; i < Integer.MAX_VALUE; i++) {
				String s = i == 0 ? "" : String.valueOf(i);
				f = new File(dir, prefix + ".tmp" + s);
				if (!f.exists()) break;
				f = null;
			}
			// createNewFile returns false if the name was taken after the check, for example by
			// another process; then the result is null.
			if (f != null && f.createNewFile()) {
				return f;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized boolean isExternalStorageMounted() {
		try {
			String state = Environment.getExternalStorageState();
			return Environment.MEDIA_MOUNTED.equals(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	synchronized public static boolean isScopedStorage(File root) {
		if (Build.VERSION.SDK_INT >= 29) {
			// Android 10 以上で、レガシーストレージでなければスコープストレージとみなす
			if (!Environment.isExternalStorageLegacy(root)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasTimetableMakerDir(Context context) {
		// Calling this creates the directory as a side effect when it is missing.
		return getTimetableMakerDir(context) != null;
	}
}
