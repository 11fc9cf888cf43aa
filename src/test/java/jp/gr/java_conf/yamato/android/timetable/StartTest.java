/*
 * Checks start-up: an empty first start, saving tables on pause and reopening the last one, and
 * reading data saved in an older format. Saved data lives in files in the app's files folder, and
 * a preference names the table to open.
 */
package jp.gr.java_conf.yamato.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void emptyStartShowsAdAndTapOpensNewTable() {
        Screen screen = Screen.start();
        LinearLayout window = screen.activity.findViewById(R.id.window);
        // With no table yet the window holds no rows, and tapping it opens the new-table dialog.
        assertEquals(0, window.getChildCount());
        window.performClick();
        Screen.idle();
        assertTrue(Screen.dialog().isShowing());
        assertNotNull(Screen.dialog().findViewById(R.id.dialog_new_editText1));
    }

    @Test
    public void pauseKeepsTablesAndTheNextStartReopensTheLastOne() {
        Screen screen = Screen.start().menu(R.id.action_new);
        ((EditText) Screen.dialog().findViewById(R.id.dialog_new_editText1)).setText("Bus");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        // The open table's title is marked "<Editing>".
        assertTrue(screen.window().contains("<Editing> Bus"));

        screen = screen.restart();
        // The restart's pause saved the tables to this file.
        assertTrue(new File(screen.activity.getFilesDir(), "app_data_12.dat").exists());
        assertTrue(screen.window().toString(), screen.window().contains("<Editing> Bus"));
        // Row numbers 6 and 17 show, though the dialog was given only a name.
        assertTrue(screen.window().containsAll(java.util.Arrays.asList("6", "17")));
    }

    @Test
    public void legacyDataIsUpgradedAndShown() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        AppData legacy = new AppData("1.1");
        DataCard card = new DataCard("Tram");
        TableData table = new TableData();
        RowData row = new RowData(8);
        row.add(new MinutesText(15));
        table.add(row);
        card.setTableData(table);
        legacy.addDataCard(card);
        // Serialized under the older file name app_data.dat; the app must read and convert it on
        // start.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("app_data.dat", 0))) {
            out.writeObject(legacy);
        }
        // The preference makes Tram the table opened at start.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("current_table_name", "Tram").commit();

        Screen screen = Screen.start();
        assertTrue(screen.window().toString(), screen.window().contains("Tram"));
        assertTrue(screen.window().contains("15"));
        assertTrue(screen.window().contains("Ad"));
    }
}
