/*
 * Adds id loading for cursors: loadIds copies each row's _id value, in cursor order, into ids, but
 * only when that column exists, useIds is set and uri is non-null.
 */
package app.adapter;

import android.database.Cursor;
import android.net.Uri;

public class CursorArrangeAdapter<T> extends ArrangedListAdapter<T> {
	protected boolean useIds;
	protected long[] ids;
	protected Uri uri;
	
	protected boolean loadIds(Cursor cursor) {
		int idcol = cursor.getColumnIndex("_id");
		// On this early false return ids keeps whatever it held before.
		if( idcol < 0 || !useIds || uri == null ) return false;
		int n = cursor.getCount();
		ids = new long[n];
		for( int i=0; i<n; i++ ) {
			cursor.moveToPosition(i);
			long id = cursor.getLong(idcol);
			ids[i] = id;
		}
		return true;
	}
}
