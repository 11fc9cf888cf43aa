/*
 * Declares asynchronous operations on storage items: create, move, delete, rename, copy, trash and
 * sync. Each takes item or parent ids and reports its outcome through a StringIntCallback, which
 * receives a file id and an integer result. The nested IntCallback and BundleCallback are not
 * taken by any method here.
 */
package app.drive;

import android.os.Bundle;

public interface StorageCallbacks {
    interface StringIntCallback {
        void onStringResult(String fileId, int result);
    }
    interface IntCallback {
        void onIntResult(int progress, int length);
    }
    interface BundleCallback {
        void onBundleResult(Bundle bundle, int result);
    }

    void createFolder(String parentId, String folderName, StringIntCallback callback);
    void moveItem(String fileId, String parentId, String nextParentId, StringIntCallback callback);
    void deleteItem(String fileId, StringIntCallback callback);
    void renameItem(String fileId, String fileName, StringIntCallback callback);
    void copyItem(String parentId, String fileName, String sourceFileId, StringIntCallback callback);
    void trashItem(String fileId, boolean trash, StringIntCallback callback);
    void syncItem(String fileId, int level, StringIntCallback callback);
}
