/*
 * Callback that consumes a storage item's content from an input stream.
 */
package storage;

import java.io.InputStream;

public interface StreamReader {
    void read(StorageItem file, InputStream stream);
}
