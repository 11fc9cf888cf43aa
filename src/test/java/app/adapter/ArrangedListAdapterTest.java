/*
 * Checks that an arranged adapter forwards count, items and views through its arrangement to a
 * delegate, and that it rejects use once the delegate's size no longer matches the count it was
 * built with.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.gr.java_conf.yamato.android.uilib.adapter.ArrangeMapImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrangedListAdapterTest {
    static class Names extends ArrangedListAdapter<String> {
        Names(ArrayAdapter<String> names) {
            delegate = names;
            // Recorded so a later change to the delegate's size can be noticed; the identity
            // arrangement is sized to the same count.
            expectedCount = names.getCount();
            arrangeMap = new ArrangeMapImpl(expectedCount);
        }
    }

    @Test
    public void positionsGoThroughTheArrangementAndDirectChangesAreRefused() {
        ArrayAdapter<String> names = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c")));
        Names adapter = new Names(names);
        assertEquals(3, adapter.getCount());
        assertSame("b", adapter.getItem(1));
        assertEquals("c", ((TextView) adapter.getView(2, null, null)).getText().toString());

        // Adding d makes the delegate hold 4 items against the expected 3, so the next getView
        // must throw IllegalStateException.
        names.add("d");
        try {
            adapter.getView(0, null, null);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
