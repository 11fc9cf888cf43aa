/*
 * Wraps a Robolectric ActivityController so tests can act on MainActivity and read back what it
 * shows. The main looper runs only when told, so each step that may show a dialog or post work
 * ends with idle, and dialog lookups take the latest dialog ShadowDialog recorded. Texts are
 * gathered depth-first from visible views, and both the list helpers and the view lookup by text
 * rest on that walk.
 */
package jp.gr.java_conf.yamato.android.timetable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives MainActivity as a user would: starts it, picks menu items, taps views, reads dialogs. */
public class Screen {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public Screen(ActivityController<MainActivity> controller) {
        // setup takes the activity through create, start and resume and makes it visible; the idle
        // then runs what it posted.
        this.controller = controller.setup();
        this.activity = this.controller.get();
        idle();
    }

    public static Screen start() {
        return new Screen(Robolectric.buildActivity(MainActivity.class));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while background work goes on; 10 s at most. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            // Each pass advances the looper clock 50 ms, then sleeps 20 ms of real time so
            // background threads progress; 500 passes bound the real wait to about 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met");
    }

    /** The options menu as the action bar holds it now. */
    public android.view.Menu optionsMenu() {
        idle();
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    public Screen menu(int itemId) {
        // Returns this so a menu pick can chain onto start().
        shadowOf(activity).clickMenuItem(itemId);
        idle();
        return this;
    }

    public static Dialog dialog() {
        // The latest dialog shown, even if it was dismissed since; callers check isShowing where
        // that matters.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the entry with the given text in the latest list dialog. */
    public static void pick(String text) {
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items compare by String.valueOf, so the adapter's objects must print as their
            // labels.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + items(list));
    }

    public static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return out;
    }

    public static void button(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    public static String toast() {
        // Gives "null" when no toast was shown, so an assertion reports that instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE both stop the walk, hiding the whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Every view of the type under the view, in order. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The root itself counts, and views come in depth-first order, parents before children.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    public <T extends View> T find(Class<T> type, String text) {
        for (T view : find(activity.findViewById(R.id.window), type)) {
            // A view matches when one of its texts equals the given one, so "8" does not match
            // "18"; a container whose child shows the text matches before that child.
            if (texts(view).contains(text)) {
                return view;
            }
        }
        throw new AssertionError(type.getSimpleName() + " " + text + " not in " + window());
    }

    public List<String> window() {
        return texts(activity.findViewById(R.id.window));
    }

    /** Pauses, stops and destroys the activity, then starts a new one, as after a restart. */
    public Screen restart() {
        // The old controller is spent afterwards; use the returned Screen.
        controller.pause().stop().destroy();
        return start();
    }
}
