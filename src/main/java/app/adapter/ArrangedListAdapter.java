/*
 * Wraps another ListAdapter and passes each incoming position through arrangeMap before forwarding
 * position-based calls (item, id, view type, view, enabled) to it. Count, emptiness, view-type
 * count, stable ids and observer registration go straight to the delegate without remapping. The
 * protected fields have no initializer here, so delegate, expectedCount and arrangeMap must be set
 * before any call.
 */
package app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import jp.gr.java_conf.yamato.android.uilib.adapter.ArrangeMap;

public class ArrangedListAdapter<T> extends ListAdapterBase<T> 
	implements ListAdapter {
	protected ListAdapter delegate;
	protected int expectedCount;
	protected ArrangeMap arrangeMap;
	
	@Override
	public boolean areAllItemsEnabled() {
		return delegate.areAllItemsEnabled();
	}

	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public T getItem(int position) {
		// Unchecked cast: the delegate returns Object, and a wrong element type only fails where
		// the caller uses it as T.
		return (T)delegate.getItem(arrangeMap.get(position));
	}

	@Override
	public long getItemId(int position) {
		return delegate.getItemId(arrangeMap.get(position));
	}

	@Override
	public int getItemViewType(int position) {
		return delegate.getItemViewType(arrangeMap.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int n = delegate.getCount();
		// Rows are drawn only while the delegate's size still matches expectedCount; a mismatch
		// throws instead of drawing from a stale arrangement.
		if( n != expectedCount ) {
			throw new IllegalStateException(
				"Use Arrangeable method instead of your Adapter method");
		}
		return delegate.getView(arrangeMap.get(position), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return delegate.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds() {
		return delegate.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return delegate.isEnabled(arrangeMap.get(position));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		delegate.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		delegate.unregisterDataSetObserver(observer);
	}
}
