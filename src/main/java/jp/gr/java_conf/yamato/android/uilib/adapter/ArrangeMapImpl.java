/*
 * Holds an identity arrangement, so get(i) returns i.
 */
package jp.gr.java_conf.yamato.android.uilib.adapter;

/**
 * An arrangement of count items that starts in their own order.
 */
public class ArrangeMapImpl implements ArrangeMap {
	private final int[] positions;

	public ArrangeMapImpl(int count) {
		positions = new int[count];
		for (int i = 0; i < count; i++) {
			positions[i] = i;
		}
	}

	@Override
	public int get(int position) {
		// Positions outside 0 to count - 1 throw ArrayIndexOutOfBoundsException, since the array
		// is sized once to count.
		return positions[position];
	}
}
