/*
 * Translates a position in the arranged view into the underlying adapter's position.
 */
package jp.gr.java_conf.yamato.android.uilib.adapter;

/**
 * Maps a shown position to the position of the item in the underlying adapter.
 */
public interface ArrangeMap {
	int get(int position);
}
