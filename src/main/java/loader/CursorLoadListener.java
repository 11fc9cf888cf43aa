/*
 * Callbacks passed to CursorLoaderManager to learn when a loader's cursor arrives or is reset.
 */
package loader;

import android.database.Cursor;

import androidx.loader.content.CursorLoader;

public interface CursorLoadListener {

	public abstract void onLoadFinished(CursorLoader loader, Cursor cursor);

	public abstract void onLoaderReset(CursorLoader loader);

}
