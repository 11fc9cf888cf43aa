package jp.gr.java_conf.yamato.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.example.android.storageservice.DriveDatabase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    static Screen signedIn() {
        StorageServiceHost.install();
        Screen screen = Screen.start().menu(R.id.action_enable_gd);
        Screen.waitFor(() -> {
            Menu menu = screen.optionsMenu();
            return menu.findItem(R.id.action_sign_out) != null && menu.findItem(R.id.action_sign_out).isVisible();
        });
        return screen;
    }

    static DriveDatabase drive() {
        return DriveDatabase.get(RuntimeEnvironment.getApplication());
    }

    /** name=parent of every item of the drive that is not in the trash, with the data of files. */
    static List<String> driveItems() {
        List<String> out = new ArrayList<>();
        try (Cursor c = drive().getReadableDatabase().query("contents",
                new String[]{"fileId", "name", "parents", "data"}, "trashed = 0", null, null, null, "name")) {
            while (c.moveToNext()) {
                String parent = c.getString(2);
                try (Cursor p = drive().item(parent)) {
                    parent = (p == null) ? parent : p.getString(p.getColumnIndexOrThrow("name"));
                }
                out.add(c.getString(1) + "=" + parent);
            }
        }
        return out;
    }

    static String fileId(String name) {
        try (Cursor c = drive().getReadableDatabase().query("contents", new String[]{"fileId"},
                "name = ?", new String[]{name}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static ListView openDriveDialog(Screen screen, int itemId, String... expected) {
        screen.menu(itemId);
        ListView list = Screen.dialog().findViewById(R.id.list);
        Screen.waitFor(() -> Screen.items(list).containsAll(Arrays.asList(expected)));
        return list;
    }

    static void tap(ListView list, String name) {
        Screen.waitFor(() -> Screen.items(list).contains(name));
        list.performItemClick(null, Screen.items(list).indexOf(name), 0);
        Screen.waitFor(() -> list.getCheckedItemPosition() == Screen.items(list).indexOf(name));
    }

    static void longPress(ListView list, String name, String action) {
        Screen.waitFor(() -> Screen.items(list).contains(name));
        list.getOnItemLongClickListener().onItemLongClick(list, null, Screen.items(list).indexOf(name), 0);
        Screen.idle();
        Screen.pick(action);
    }

    static void typeName(String name, int editId) {
        ((EditText) Screen.dialog().findViewById(editId)).setText(name);
        Screen.button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void enablingDriveSignsInAndSignOutClearsTheAccount() {
        Screen screen = signedIn();
        Menu menu = screen.optionsMenu();
        assertFalse(menu.findItem(R.id.action_sign_in).isVisible());
        assertTrue(menu.findItem(R.id.action_refresh).isVisible());
        assertTrue(menu.findItem(R.id.action_gd_backup) != null && menu.findItem(R.id.action_gd_restore) != null);
        screen.controller.pause();
        assertEquals("user@example.com", PreferenceManager.getDefaultSharedPreferences(screen.activity)
                .getString("pref_gd_account", null));
        screen.controller.resume();

        screen.menu(R.id.action_sign_out);
        Screen.waitFor(() -> screen.optionsMenu().findItem(R.id.action_sign_in).isVisible());
        assertFalse(screen.optionsMenu().findItem(R.id.action_sign_out).isVisible());
        screen.controller.pause();
        assertNull(PreferenceManager.getDefaultSharedPreferences(screen.activity).getString("pref_gd_account", null));
    }

    @Test
    public void withoutTheServiceTheInstallDialogOffersTheStoreOrTurnsDriveOff() {
        Screen screen = Screen.start().menu(R.id.action_enable_gd);
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().endsWith("com.example.android.storageservice"));

        screen = screen.restart();
        Screen.button(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen.optionsMenu().findItem(R.id.action_enable_gd) != null);
        screen.controller.pause();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen.activity).getBoolean("use_gd", true));
    }

    @Test
    public void refreshLoadsTheListAgainFromTheProvider() {
        Screen screen = signedIn();
        ListView list = openDriveDialog(screen, R.id.action_gd_restore, "root");
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("account", "user@example.com");
        v.put("applicationFlagInt", DriveDatabase.WRITABLE);
        v.put("fileId", "quiet");
        v.put("name", "quiet.xml");
        v.put("mimeType", "text/xml");
        v.put("parents", "root");
        v.put("spaces", "drive");
        v.put("trashed", 0);
        drive().getWritableDatabase().insert("contents", null, v);
        Screen.idle();
        assertFalse(Screen.items(list).contains("quiet.xml"));
        Screen.dialog().dismiss();

        screen.menu(R.id.action_refresh);
        openDriveDialog(screen, R.id.action_gd_restore, "quiet.xml");
    }

    @Test
    public void driveBackupUploadsTheXmlAndRemembersTheFile() {
        Screen screen = signedIn();
        TablesTest.newTable(screen, "Bus", "", 8, 9, false);
        ListView list = openDriveDialog(screen, R.id.action_gd_backup, "root");
        tap(list, "root");
        typeName("cloud", R.id.baseNameEdit);
        Screen.waitFor(() -> fileId("cloud.xml") != null);
        try (Cursor c = drive().item(fileId("cloud.xml"))) {
            assertTrue(new String(c.getBlob(c.getColumnIndexOrThrow("data")), StandardCharsets.UTF_8).contains("Bus"));
        }
        Screen.waitFor(() -> {
            screen.controller.pause();
            String id = PreferenceManager.getDefaultSharedPreferences(screen.activity)
                    .getString("pref_gd_first_selected_file_id", null);
            screen.controller.resume();
            return fileId("cloud.xml").equals(id);
        });
    }

    @Test
    public void driveRestoreImportsTheChosenFile() {
        java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
        jp.gr.java_conf.yamato.android.timetable.data.IAppData data =
                jp.gr.java_conf.yamato.android.timetable.data.Serializations.createC1AppData("1.6");
        data.addDataCard(app.data.AppDataStorageTest.card("Ferry", "", 4, 8, 9));
        app.data.AppDataStorage.writeXmlStream(RuntimeEnvironment.getApplication(), xml, data);
        drive().add("user@example.com", "root", "ferry.xml", "text/xml", xml.toByteArray());
        Screen screen = signedIn();

        ListView list = openDriveDialog(screen, R.id.action_gd_restore, "ferry.xml");
        tap(list, "ferry.xml");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        Screen.waitFor(() -> Screen.dialog() instanceof AlertDialog && ((AlertDialog) Screen.dialog()).getListView() != null
                && Screen.items(((AlertDialog) Screen.dialog()).getListView()).equals(Arrays.asList("Ferry")));
    }

    @Test
    public void fileOperationsOfTheDriveDialogChangeTheDrive() {
        drive().add("user@example.com", "root", "a.xml", "text/xml", "<a/>".getBytes(StandardCharsets.UTF_8));
        drive().add("user@example.com", "root", "b.xml", "text/xml", "<b/>".getBytes(StandardCharsets.UTF_8));
        Screen screen = signedIn();
        ListView list = openDriveDialog(screen, R.id.action_gd_backup, "a.xml", "b.xml");

        longPress(list, "root", "New folder");
        typeName("box", R.id.nameEdit);
        Screen.waitFor(() -> Screen.items(list).contains("box"));
        longPress(list, "a.xml", "Rename");
        typeName("c", R.id.baseNameEdit);
        Screen.waitFor(() -> Screen.items(list).contains("c.xml"));
        longPress(list, "c.xml", "Copy");
        longPress(list, "box", "Paste");
        Screen.waitFor(() -> driveItems().contains("c.xml=box"));
        longPress(list, "b.xml", "Move");
        longPress(list, "box", "Paste");
        Screen.waitFor(() -> driveItems().contains("b.xml=box"));
        assertEquals(Arrays.asList("b.xml=box", "box=root", "c.xml=root", "c.xml=box"), driveItems());

        longPress(list, "b.xml", "Move to trash");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        Screen.waitFor(() -> !driveItems().contains("b.xml=box") && !Screen.items(list).contains("b.xml"));
        longPress(list, "box", "Delete");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        Screen.waitFor(() -> Screen.items(list).equals(Arrays.asList("root", "c.xml")));
        assertEquals(Arrays.asList("c.xml=root"), driveItems());
        longPress(list, "c.xml", "Information");
        assertTrue(Screen.texts(Screen.dialog().getWindow().getDecorView()).contains(fileId("c.xml")));
    }
}
