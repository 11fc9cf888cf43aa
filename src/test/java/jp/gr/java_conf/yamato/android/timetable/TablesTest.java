/*
 * Robolectric UI tests for the timetable screen's table workflow: making a table through the New
 * dialog, finding it again through the Open dialog's category list, and the edit menu's stop
 * editing, rename, copy and delete actions. Screen drives the activity and reads back dialogs,
 * toasts and the visible window. newTable and openCard wrap the usual dialog sequences so each
 * test can chain them.
 */
package jp.gr.java_conf.yamato.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    /**
     * Fills and confirms the New dialog; first and last go to setSelection, so they are spinner
     * positions, not the values shown, and wide checks radioButton2.
     */
    static void newTable(Screen screen, String title, String category, int first, int last, boolean wide) {
        screen.menu(R.id.action_new);
        ((EditText) Screen.dialog().findViewById(R.id.dialog_new_editText1)).setText(title);
        ((EditText) Screen.dialog().findViewById(R.id.dialog_new_editText2)).setText(category);
        ((Spinner) Screen.dialog().findViewById(R.id.dialog_new_spinner2)).setSelection(last);
        ((Spinner) Screen.dialog().findViewById(R.id.dialog_new_spinner1)).setSelection(first);
        // Spinner selection callbacks are posted to the main looper, so idling lets them run
        // before the radio button is set and the dialog is confirmed.
        Screen.idle();
        ((RadioButton) Screen.dialog().findViewById(R.id.dialog_new_radioButton2)).setChecked(wide);
        Screen.button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Opens the Open dialog and picks each entry in turn, so a call such as openCard(screen, "[
     * Work ]", "Bus") goes into the category first and then into the table.
     */
    static void openCard(Screen screen, String... path) {
        screen.menu(R.id.action_open);
        for (String entry : path) {
            Screen.pick(entry);
        }
    }

    @Test
    public void newTableIsShownInEditModeAndBadTitlesAreRefused() {
        Screen screen = Screen.start();
        screen.menu(R.id.action_new);
        // The spinners hold Integer items and start at 6 and 17 when no selection has been made.
        assertEquals(Arrays.asList(6, 17), Arrays.asList(
                ((Spinner) Screen.dialog().findViewById(R.id.dialog_new_spinner1)).getSelectedItem(),
                ((Spinner) Screen.dialog().findViewById(R.id.dialog_new_spinner2)).getSelectedItem()));
        // Confirming with an empty title only shows a toast: the dialog stays open, so the fields
        // can be filled and confirmed again below.
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a title", Screen.toast());
        assertTrue(Screen.dialog().isShowing());

        ((EditText) Screen.dialog().findViewById(R.id.dialog_new_editText1)).setText("Bus");
        ((EditText) Screen.dialog().findViewById(R.id.dialog_new_editText2)).setText("Work");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        // A new table opens in edit mode, with the title prefixed, and then one row per hour from
        // the first one; with the defaults 6 and 17, "17" is shown and "18" is not, so the last
        // hour is included.
        assertEquals(Arrays.asList("<Editing> Bus", "6", "7"), screen.window().subList(0, 3));
        assertTrue(screen.window().contains("17"));
        assertFalse(screen.window().contains("18"));
        assertFalse(Screen.dialog().isShowing());

        // The same title is refused even with another category and another range, so titles must
        // be unique across categories.
        newTable(screen, "Bus", "", 6, 7, false);
        assertEquals("A table with this title already exists", Screen.toast());
        // button1 opens a list of the categories already in use, which here holds only the first
        // table's "Work".
        Screen.dialog().findViewById(R.id.dialog_new_button1).performClick();
        Screen.idle();
        assertEquals(Arrays.asList("Work"), Screen.items(((AlertDialog) Screen.dialog()).getListView()));
    }

    @Test
    public void openListsCategoriesThenTheirCards() {
        Screen screen = Screen.start();
        newTable(screen, "Bus", "Work", 8, 9, false);
        newTable(screen, "Tram", "", 8, 9, false);
        screen.menu(R.id.action_open);
        // Categories are listed as "[ name ]", and a table without a category is listed by its
        // bare title.
        assertEquals(Arrays.asList("[ Work ]", "Tram"), Screen.items(((AlertDialog) Screen.dialog()).getListView()));
        Screen.pick("[ Work ]");
        assertEquals(Arrays.asList("Bus"), Screen.items(((AlertDialog) Screen.dialog()).getListView()));
        Screen.pick("Bus");
        // A table opened from the list is not in edit mode: its title has no "<Editing>" prefix,
        // unlike the one at creation.
        assertEquals("Bus", screen.window().get(0));
    }

    @Test
    public void cardMenuRenamesCopiesAndDeletes() {
        Screen screen = Screen.start();
        newTable(screen, "Bus", "Work", 8, 9, true);
        screen.menu(R.id.action_edit);
        Screen.pick("Stop editing");
        assertEquals("Bus", screen.window().get(0));

        screen.menu(R.id.action_edit);
        Screen.pick("Rename");
        ((EditText) Screen.dialog().findViewById(R.id.dialog_rename_editText1)).setText("Night bus");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Night bus", screen.window().get(0));

        screen.menu(R.id.action_edit);
        Screen.pick("Copy");
        assertEquals("Copy of Night bus",
                ((EditText) Screen.dialog().findViewById(R.id.dialog_copy_editText1)).getText().toString());
        // The copy dialog starts with radioButton2 checked, which matches the wide choice the
        // table was made with.
        assertTrue(((RadioButton) Screen.dialog().findViewById(R.id.dialog_copy_radioButton2)).isChecked());
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Copy of Night bus", screen.window().get(0));

        screen.menu(R.id.action_edit);
        Screen.pick("Delete table");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.window().isEmpty());
        screen.menu(R.id.action_settings);
        // getNextStartedActivity gives the intent the settings menu started, and receiveResult
        // returns it as if that screen had finished with RESULT_OK.
        shadowOf(screen.activity).receiveResult(shadowOf(screen.activity).getNextStartedActivity(),
                Activity.RESULT_OK, null);
        Screen.idle();
        // Coming back from settings does not bring the deleted copy back into the window.
        assertTrue(screen.window().isEmpty());
        screen.menu(R.id.action_open);
        // Only the copy was deleted: "Night bus" is still listed under its category.
        assertEquals(Arrays.asList("[ Work ]"), Screen.items(((AlertDialog) Screen.dialog()).getListView()));
        Screen.pick("[ Work ]");
        assertEquals(Arrays.asList("Night bus"), Screen.items(((AlertDialog) Screen.dialog()).getListView()));
    }
}
