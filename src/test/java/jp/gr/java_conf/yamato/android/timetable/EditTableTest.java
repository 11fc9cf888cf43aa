/*
 * Exercises the table editor through the Screen driver: rows 8 and 9 of a fresh table are filled
 * through the keypad dialog, reshaped through the long-press row menu, and their minutes given
 * attributes whose texts and colours then show in the table. The static helpers find a row's
 * minutes area from its row number, click key ids in the latest dialog and open a minute's
 * attribute dialog. Each helper idles the main looper after a tap, so the dialog that tap opens is
 * the latest one when the next step reads it. Both colour choosers are also checked to come back
 * on the stored colour after a cancel.
 */
package jp.gr.java_conf.yamato.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import app.checkable.MinutesTextView;
import app.checkable.RowNumberView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTableTest {
    /** The minutes area of the row with this number: same index in the right column as the number in the left. */
    static View rowLayout(Screen screen, int hour) {
        // The lookup matches the row number's whole text, so 8 does not pick up 18.
        RowNumberView number = screen.find(RowNumberView.class, String.valueOf(hour));
        ViewGroup left = (ViewGroup) number.getParent();
        ViewGroup container = (ViewGroup) left.getParent();
        // Assumes the container's second child wraps the right column; if the row layout changes,
        // one of these casts or child lookups fails first.
        ViewGroup right = (ViewGroup) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
        // Rows line up by index: if 8 is the first number in the left column, the first minutes
        // row on the right is returned.
        return right.getChildAt(left.indexOfChild(number));
    }

    static List<String> row(Screen screen, int hour) {
        // Hidden views and empty texts are skipped, so a row without minutes gives an empty list.
        return Screen.texts(rowLayout(screen, hour));
    }

    static void type(int... keys) {
        for (int key : keys) {
            // Each key is looked up in the latest dialog and clicked at once, with no idle between
            // clicks, so the keypad must update its input synchronously.
            Screen.dialog().findViewById(key).performClick();
        }
    }

    /** Types a minute into the row on the keypad, then taps it: the minute's attribute dialog. */
    static Dialog minuteDialog(Screen screen, int hour, String minute, int... keys) {
        rowLayout(screen, hour).performClick();
        // The keypad dialog appears only after the looper runs; without this idle, type would
        // search the previous dialog.
        Screen.idle();
        type(keys);
        // Confirming the keypad writes the minutes into the row, so the minute's view exists for
        // the lookup below.
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        screen.find(MinutesTextView.class, minute).performClick();
        Screen.idle();
        return Screen.dialog();
    }

    static List<String> rowMenu(Screen screen, int hour) {
        // The row menu opens from a long press on the row number, not on the minutes area.
        screen.find(RowNumberView.class, String.valueOf(hour)).performLongClick();
        Screen.idle();
        return Screen.items(((AlertDialog) Screen.dialog()).getListView());
    }

    /** The dialog opens over at least half the screen's width, so that its hints show whole. */
    static void assertWide(Screen screen, Dialog dialog) {
        // Doubling the dialog's width avoids a division: a 200 px dialog passes on a 360 px
        // screen, a 180 px one does not.
        assertTrue(dialog.getWindow().getDecorView().getWidth() * 2
                > screen.activity.getWindow().getDecorView().getWidth());
    }

    static Screen editedTable(boolean wide) {
        Screen screen = Screen.start();
        // The flag is passed on to TablesTest.newTable; only wideTableUsesTheEightAttributeDialog
        // sets it.
        TablesTest.newTable(screen, "Bus", "", 8, 9, wide);
        return screen;
    }

    @Test
    public void keypadAddsMinutesAndLongPressRemovesOne() {
        Screen screen = editedTable(false);
        rowLayout(screen, 8).performClick();
        Screen.idle();
        type(R.id.btn1, R.id.btn5, R.id.btnDelimiter, R.id.btn6);
        // The input reads "15,6" here; after that 6 the keypad refuses 5 yet still accepts a
        // delimiter.
        assertFalse(Screen.dialog().findViewById(R.id.btn5).isEnabled());
        assertTrue(Screen.dialog().findViewById(R.id.btnDelimiter).isEnabled());
        // Trace: the delimiter gives "15,6,", 5 and 9 give "15,6,59", backspace drops the 9, and 3
        // gives "15,6,53".
        type(R.id.btnDelimiter, R.id.btn5, R.id.btn9, R.id.btnBackSpace, R.id.btn3);
        assertEquals("15,6,53", ((EditText) Screen.dialog().findViewById(R.id.edInput)).getText().toString());
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        // The row lists minutes sorted and two digits wide, so 6 shows as "06" ahead of 15.
        assertEquals(Arrays.asList("06", "15", "53"), row(screen, 8));

        // Long-pressing a minute asks before removing it; the positive button confirms.
        screen.find(MinutesTextView.class, "15").performLongClick();
        Screen.idle();
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("06", "53"), row(screen, 8));
    }

    @Test
    public void rowMenuFollowsTheRowAndInsertsDeletesAndClears() {
        Screen screen = editedTable(false);
        // With no minutes yet, the menu has no "Clear times" entry; one minute is enough for it to
        // be offered.
        assertEquals(Arrays.asList("Input times", "Insert row before", "Delete row"), rowMenu(screen, 8));
        Screen.pick("Input times");
        type(R.id.btn2, R.id.btn0);
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("20"), row(screen, 8));
        assertEquals(Arrays.asList("Input times", "Clear times", "Insert row before", "Delete row"),
                rowMenu(screen, 8));
        Screen.pick("Insert row before");
        // The inserted row takes the number before 8, so 7, 8 and 9 all show.
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.window().containsAll(Arrays.asList("7", "8", "9")));

        rowMenu(screen, 9);
        Screen.pick("Delete row");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.window().contains("9"));
        rowMenu(screen, 8);
        Screen.pick("Clear times");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), row(screen, 8));
        rowMenu(screen, 7);
        Screen.pick("Delete row");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        // With 8 as the only row left, "Delete row" is gone and "Insert row after" is offered
        // instead.
        assertEquals(Arrays.asList("Input times", "Insert row before", "Insert row after"), rowMenu(screen, 8));
    }

    @Test
    public void minuteAttributesAndTheirPropertiesShowInTheTable() {
        Screen screen = editedTable(false);
        Dialog prop = minuteDialog(screen, 9, "30", R.id.btn3, R.id.btn0);
        assertWide(screen, prop);
        // A tap toggles an attribute on the minute; a long press on the same cell opens that
        // attribute's property dialog.
        prop.findViewById(R.id.vmpd_cfl_1_3).performClick();
        prop.findViewById(R.id.vmpd_cfl_2_2).performClick();

        prop.findViewById(R.id.vmpd_cfl_1_3).performLongClick();
        Screen.idle();
        Dialog color = Screen.dialog();
        assertWide(screen, color);
        ((CheckBox) color.findViewById(R.id.vmpc_checkbox)).setChecked(true);
        ((EditText) color.findViewById(R.id.vmpc_edit1)).setText("Express");
        ((EditText) color.findViewById(R.id.vmpc_edit2)).setText(":");
        ((EditText) color.findViewById(R.id.vmpc_edit3)).setText("fast");
        // Tapping the frame opens the colour chooser; frame_cc_ll_pv_im is found only in the
        // second chooser, as the next test checks for both preference values.
        color.findViewById(R.id.vmpc_frame).performClick();
        Screen.idle();
        assertTrue(Screen.dialog().findViewById(R.id.frame_cc_ll_pv_im) != null);
        // Full red on the slider; the positive button stores it as the attribute's colour.
        bar(R.id.cc_ll_red_sb).setProgress(255);
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        // The property dialogs are cancelled rather than confirmed, yet the table below still
        // shows their edits.
        color.cancel();

        prop.findViewById(R.id.vmpd_cfl_2_2).performLongClick();
        Screen.idle();
        Dialog extra = Screen.dialog();
        ((EditText) extra.findViewById(R.id.vmpe_edit1)).setText("R");
        extra.cancel();
        prop.cancel();
        Screen.idle();

        // The three texts joined in order give "Express:fast" in the table; the window's texts
        // serve as the failure message.
        assertTrue(screen.window().toString(), screen.window().contains("Express:fast"));
        MinutesTextView minute = screen.find(MinutesTextView.class, "30");
        assertEquals(Arrays.asList("30", "R"), Screen.texts(minute));
        TextView title = (TextView) minute.getChildAt(0);
        // Shifting by 16 and masking with 0xff takes the red channel of the ARGB colour, so
        // 0xffff0000 gives 0xff.
        assertEquals(0xff, (title.getCurrentTextColor() >> 16) & 0xff);
    }

    static SeekBar bar(int id) {
        // Always reads the latest dialog, so it works only while the colour chooser is on top.
        return (SeekBar) Screen.dialog().findViewById(id);
    }

    static int sliders() {
        // Color.rgb sets alpha to 0xff, so the comparisons below mask with 0xffffff.
        return Color.rgb(bar(R.id.cc_ll_red_sb).getProgress(), bar(R.id.cc_ll_green_sb).getProgress(),
                bar(R.id.cc_ll_blue_sb).getProgress());
    }

    @Test
    public void bothColourChoosersReopenOnTheStoredColourAfterCancel() {
        // Each pass sets the chooser preference before starting a new activity, and names its
        // table after the pass.
        for (boolean chooser2 : new boolean[]{true, false}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("use_color_chooser_2", chooser2).commit();
            Screen screen = Screen.start();
            TablesTest.newTable(screen, "Bus " + chooser2, "", 8, 9, false);
            minuteDialog(screen, 8, "05", R.id.btn5).findViewById(R.id.vmpd_cfl_1_1).performLongClick();
            Screen.idle();
            Dialog color = Screen.dialog();
            View stored = color.findViewById(R.id.vmpc_text);
            // The swatch's background holds the attribute's stored colour before any change.
            int before = ((ColorDrawable) stored.getBackground()).getColor();

            color.findViewById(R.id.vmpc_frame).performClick();
            Screen.idle();
            assertEquals(chooser2, Screen.dialog().findViewById(R.id.frame_cc_ll_pv_im) != null);
            // Adding 128 modulo 256 always moves red away from the stored value: 0 becomes 128,
            // 200 becomes 72.
            bar(R.id.cc_ll_red_sb).setProgress((Color.red(before) + 128) % 256);
            // The neutral button closes the chooser; reopening must show the stored colour, not
            // the moved slider.
            Screen.button(DialogInterface.BUTTON_NEUTRAL);
            color.findViewById(R.id.vmpc_frame).performClick();
            Screen.idle();
            assertEquals(before & 0xffffff, sliders() & 0xffffff);

            // Green moves by one, wrapping 255 to 0, so the colour always differs from the stored
            // one.
            bar(R.id.cc_ll_green_sb).setProgress((Color.green(before) + 1) % 256);
            int shown = sliders();
            Screen.button(DialogInterface.BUTTON_POSITIVE);
            assertEquals(shown & 0xffffff, ((ColorDrawable) stored.getBackground()).getColor() & 0xffffff);
        }
    }

    @Test
    public void wideTableUsesTheEightAttributeDialog() {
        Screen screen = editedTable(true);
        Dialog prop = minuteDialog(screen, 8, "04", R.id.btn4);
        // Cell 4_4 exists in the attribute dialog used by wide tables; its long press sets the
        // text and its tap turns the attribute on.
        prop.findViewById(R.id.vmpd_cfl_4_4).performLongClick();
        Screen.idle();
        ((EditText) Screen.dialog().findViewById(R.id.vmpe_edit1)).setText("W");
        Screen.dialog().cancel();
        prop.findViewById(R.id.vmpd_cfl_4_4).performClick();
        prop.cancel();
        Screen.idle();
        assertEquals(Arrays.asList("04", "W"), Screen.texts(screen.find(MinutesTextView.class, "04")));
    }
}
