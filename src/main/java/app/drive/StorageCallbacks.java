package app.drive;

import android.os.Bundle;

/**
 * Storage operations, each of which reports back through a nested callback that carries an int
 * result code alongside its value.
 */
public interface StorageCallbacks {
    interface StringIntCallback {
        void onStringResult(String path, int result);
    }
    interface IntCallback {
        void onIntResult(int length, int result);
    }
    interface BundleCallback {
        void onBundleResult(Bundle bundle, int result);
    }

    void requestString(String title, String message, StringIntCallback action);
    void putString(String title, String message, String value, StringIntCallback action);
    void requestInfo(String path, StringIntCallback action);
    void removeItem(String title, String message, StringIntCallback action);
    void renameItem(String title, String message, String src, StringIntCallback action);
    void setItemFlag(String path, boolean value, StringIntCallback action);
    void setItemInt(String path, int value, StringIntCallback action);
}
