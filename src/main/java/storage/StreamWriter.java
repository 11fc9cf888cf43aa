/*
 * Callback that writes a storage item's content to a given output stream.
 */
package storage;

import java.io.OutputStream;

public interface StreamWriter {
    void write(StorageItem item, OutputStream os);
}
