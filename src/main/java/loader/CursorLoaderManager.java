/*
 * Registers CursorLoaders with a LoaderManager by integer id and routes each loader's results to
 * an optional adapter and listener. setupLoaderWithFilter builds callbacks that create a
 * CursorLoader from the given query. On each finished load they swap the cursor into the adapter,
 * record it for that id and notify the listener; on reset the adapter gets null. Per-id maps hold
 * the loader, adapter, listener, filter and last cursor. An id can be set up only once, until
 * removeLoader destroys it and clears its map entries.
 */
package loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Adapter;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.ArrangeCursorAdapter;
import query.CursorMap;

import java.util.HashMap;
import java.util.Map;

public class CursorLoaderManager {

	private FragmentActivity activity;
	private Map<Integer, CursorLoader> loaders;
	private Map<Integer, Adapter> adapters;
	private Map<Integer, CursorLoadListener> listeners;
	private Map<Integer, CursorMap<Integer, Cursor>> filters;
	/**
	 * Holds null from setup until the first load for that id finishes.
	 */
	private Map<Integer, Cursor> cursors;
	private LoaderManager loaderManager;

	@SuppressLint("UseSparseArrays")
	public CursorLoaderManager(FragmentActivity fragmentActivity) {
		this(fragmentActivity, LoaderManager.getInstance(fragmentActivity));
	}

	@SuppressLint("UseSparseArrays")
	public CursorLoaderManager(FragmentActivity fragmentActivity, LoaderManager loaderManager) {
		activity = fragmentActivity;
		loaders = new HashMap<>();
		adapters = new HashMap<>();
		listeners = new HashMap<>();
		filters = new HashMap<>();
		cursors = new HashMap<>();
		this.loaderManager = loaderManager;
	}

	/**
	 * The query values are captured when the callbacks are built, so changing them needs
	 * removeLoader followed by a new setup.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> createCallbacks(
			final int loaderId,
			final Uri uri,
			final String[] projection,
			final String selection,
			final String[] selectionArgs,
			final String sortOrder,
			final Adapter adapter,
			final CursorLoadListener listener,
			final CursorMap<Integer, Cursor> filter) {
		return new LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			@NonNull
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				return new CursorLoader(activity, uri, projection, selection, selectionArgs, sortOrder);
			}

			@Override
			public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
				if (adapter != null) {
					// Other Adapter types get no cursor; only the listener is told.
					if (adapter instanceof CursorAdapter) {
						((CursorAdapter) adapter).swapCursor(cursor);
					} else if (adapter instanceof ArrangeCursorAdapter) {
						((ArrangeCursorAdapter) adapter).changeCursor(cursor);
					}
				}
				// The cursor replaces the one stored earlier for this id, which is not closed
				// here.
				cursors.put(loaderId, cursor);
				if (listener != null) {
					listener.onLoadFinished((CursorLoader) loader, cursor);
				}
			}

			@Override
			public void onLoaderReset(@NonNull Loader<Cursor> loader) {
				if (adapter != null) {
					// null empties the adapter, because the loader's data is about to become
					// unavailable.
					if (adapter instanceof CursorAdapter) {
						((CursorAdapter) adapter).swapCursor(null);
					} else if (adapter instanceof ArrangeCursorAdapter) {
						((ArrangeCursorAdapter) adapter).changeCursor(null);
					}
				}
				if (listener != null) {
					listener.onLoaderReset((CursorLoader) loader);
				}
			}

		};
	}

	/**
	 * destroyLoader runs first and may call onLoaderReset while the maps still hold this id's
	 * entries.
	 */
	public void removeLoader(int loaderId) {
		loaderManager.destroyLoader(loaderId);
		loaders.remove(loaderId);
		adapters.remove(loaderId);
		listeners.remove(loaderId);
		filters.remove(loaderId);
		cursors.remove(loaderId);
	}

	protected Context getContext() {
		return activity;
	}

	public boolean hasLoader(int loaderId) {
        // True from setupLoaderWithFilter until removeLoader for that id.
        return loaders.get(loaderId) != null;
	}

	public void setupLoader(int loaderId, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, Adapter adapter, CursorLoadListener listener) {
		// Same as setupLoaderWithFilter, with no filter.
		setupLoaderWithFilter(loaderId, uri, projection, selection, selectionArgs, sortOrder, adapter, listener, null);
	}

	public void setupLoaderWithFilter(int loaderId, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, Adapter adapter, CursorLoadListener listener, CursorMap<Integer, Cursor> filter) {
        // A second setup for the same id throws; call removeLoader first.
        if (loaders.containsKey(loaderId)) {
            throw new IllegalStateException("Loader already set up");
        }
        // initLoader reuses an existing loader with this id and may deliver its cached cursor
        // right away, so the cursor slot is made before it.
        cursors.put(loaderId, null);
        CursorLoader cursorLoader = (CursorLoader) loaderManager.initLoader(loaderId, null, createCallbacks(
                loaderId, uri, projection, selection, selectionArgs, sortOrder, adapter, listener, filter));
        // The maps are filled only after initLoader returns, so a cursor delivered at once lands
        // only in cursors.
        loaders.put(loaderId, cursorLoader);
        adapters.put(loaderId, adapter);
        listeners.put(loaderId, listener);
        filters.put(loaderId, filter);
	}

}
