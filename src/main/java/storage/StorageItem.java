package storage;

/**
 * A file being moved to or from the storage service; the transfer tasks of DriveStorageClient are
 * StorageItems.
 */
public interface StorageItem {
}
