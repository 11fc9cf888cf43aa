/*
 * Checks that settings changed in the settings activity reach the main screen: the activity result
 * is fed back by hand, the row numbers redraw at the new text size, and a theme change asks for a
 * restart that brings up the dark theme.
 */
package jp.gr.java_conf.yamato.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.checkable.RowNumberView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void changedSettingsRedrawOnReturnAndThemeAsksForRestart() {
        Screen screen = Screen.start();
        TablesTest.newTable(screen, "Bus", "", 8, 9, false);
        screen.menu(R.id.action_settings);
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(MainConfigAppCompatActivity.class.getName(), intent.getComponent().getClassName());

        MainConfigAppCompatActivity settings =
                Robolectric.buildActivity(MainConfigAppCompatActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) fragment.findPreference("textsize")).setText("30");
        ((ListPreference) fragment.findPreference("theme")).setValue("dark");
        // Finishing alone does not notify the main activity; receiveResult below does.
        settings.finish();

        // Delivers RESULT_OK to the main activity as if the settings activity had returned.
        shadowOf(screen.activity).receiveResult(intent, Activity.RESULT_OK, null);
        Screen.idle();
        TextView number = screen.find(RowNumberView.class, "8");
        // The size is in sp: 30 times scaledDensity gives pixels, for example 60 px at a
        // scaledDensity of 2.
        assertEquals(30f * screen.activity.getResources().getDisplayMetrics().scaledDensity,
                number.getTextSize(), 0.01f);
        assertEquals(screen.activity.getString(R.string.message_restart_needed),
                ((TextView) Screen.dialog().findViewById(android.R.id.message)).getText().toString());
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        // Confirming the restart message finishes the activity.
        assertTrue(screen.activity.isFinishing());

        Screen next = screen.restart();
        TypedArray a = next.activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        // A red channel below 0x80 in the background colour marks the dark theme.
        assertTrue(((a.getColor(0, 0) >> 16) & 0xff) < 0x80);
        a.recycle();
    }
}
