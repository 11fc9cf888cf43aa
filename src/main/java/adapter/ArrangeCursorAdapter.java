/*
 * Adapter that rebuilds its arrangement state (expected row count, arrangement map and ids) from
 * each new cursor before swapping that cursor into the wrapped CursorAdapter.
 */
package adapter;

import android.database.Cursor;

import androidx.cursoradapter.widget.CursorAdapter;

import app.adapter.CursorArrangeAdapter;

import jp.gr.java_conf.yamato.android.uilib.adapter.ArrangeMapImpl;

public class ArrangeCursorAdapter extends CursorArrangeAdapter<Cursor> {

	protected CursorAdapter cursorAdapter;

    /**
     * @param cursor 変更後のカーソルを指定する。カーソルを無効にし中身を空にするには、nullを指定する。
     */
	public Cursor changeCursor(Cursor cursor) {
		// With null the arrangement state stays as it was and only the wrapped adapter is emptied;
		// the previous cursor returned by swapCursor is not closed.
		if (cursor != null) {
		    int rows = cursor.getCount();
			expectedCount = rows;
			arrangeMap = new ArrangeMapImpl(rows);
			loadIds(cursor);
		}
		return cursorAdapter.swapCursor(cursor);
	}
	
}
