/*
 * Drives the timetable activity through its Drive features: signing in and out, the dialog shown
 * when the storage service is missing, refreshing, backup, restore and the file operations of the
 * Drive dialog. Helpers read the contents table of DriveDatabase directly, so assertions check
 * what reached the drive rather than only what the list shows. Lower-level tests exercise
 * DriveFileNode, the transfer slots of DriveStorageClient and the progress and completion dialogs
 * of DriveFragment.
 */
package jp.gr.java_conf.yamato.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.view.Menu;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.example.android.storageservice.DriveDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drive.DriveFileNode;
import app.drive.DriveFragment;
import app.drive.DriveStorageClient;
import app.drive.FileRecord;
import app.drive.StorageCallbacks;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    static Screen signedIn() {
        // Installs the service host before enabling Drive; without it, as the install dialog test
        // shows, the install dialog appears instead.
        StorageServiceHost.install();
        Screen screen = Screen.start().menu(R.id.action_enable_gd);
        // Sign-in finishes asynchronously, so the helper polls until the sign-out item is shown.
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
        // Only untrashed rows, sorted by name, which is the order the expected lists use.
        try (Cursor c = drive().getReadableDatabase().query("contents",
                new String[]{"fileId", "name", "parents", "data"}, "trashed = 0", null, null, null, "name")) {
            while (c.moveToNext()) {
                String parent = c.getString(2);
                try (Cursor p = drive().item(parent)) {
                    // A parent id with a row is shown by that row's name; otherwise the raw id
                    // stays, and try-with-resources does not close a null cursor.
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
            // Returns the first row with that name, trashed or not, or null before the file
            // exists, which lets waitFor poll for an upload.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static ListView openDriveDialog(Screen screen, int itemId, String... expected) {
        screen.menu(itemId);
        ListView list = Screen.dialog().findViewById(R.id.list);
        // The list fills asynchronously, so wait until every expected name is listed.
        Screen.waitFor(() -> Screen.items(list).containsAll(Arrays.asList(expected)));
        return list;
    }

    static void tap(ListView list, String name) {
        Screen.waitFor(() -> Screen.items(list).contains(name));
        list.performItemClick(null, Screen.items(list).indexOf(name), 0);
        // Checking follows the click later, so the helper waits for the checked position to match.
        Screen.waitFor(() -> list.getCheckedItemPosition() == Screen.items(list).indexOf(name));
    }

    static void longPress(ListView list, String name, String action) {
        Screen.waitFor(() -> Screen.items(list).contains(name));
        // Calls the long-click listener directly, then lets the menu appear before choosing the
        // action by its label.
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
        // The test pauses the activity before reading the stored account and resumes it so the
        // menu can be used again.
        screen.controller.pause();
        assertEquals("user@example.com", PreferenceManager.getDefaultSharedPreferences(screen.activity)
                .getString("pref_gd_account", null));
        screen.controller.resume();

        screen.menu(R.id.action_sign_out);
        Screen.waitFor(() -> screen.optionsMenu().findItem(R.id.action_sign_in).isVisible());
        assertFalse(screen.optionsMenu().findItem(R.id.action_sign_out).isVisible());
        // Reading after a pause again, the account preference must now be absent.
        screen.controller.pause();
        assertNull(PreferenceManager.getDefaultSharedPreferences(screen.activity).getString("pref_gd_account", null));
    }

    @Test
    public void withoutTheServiceTheInstallDialogOffersTheStoreOrTurnsDriveOff() {
        Screen screen = Screen.start().menu(R.id.action_enable_gd);
        // No service host is installed here, so enabling Drive shows the install dialog, and its
        // positive button starts a view intent aimed at the store app for the service's package.
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().endsWith("com.example.android.storageservice"));

        screen = screen.restart();
        // After a restart the dialog shows again; its neutral button turns Drive off, leaving the
        // enable item and storing false for use_gd, as the default true passed to getBoolean
        // proves.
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
        // Inserted straight into the database; the open list is expected not to pick it up by
        // itself, only after the refresh menu item.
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
        // Tapping root picks the target folder; the typed base name cloud becomes cloud.xml, so
        // the extension comes from the dialog.
        typeName("cloud", R.id.baseNameEdit);
        // The upload is asynchronous, so wait for the row, then check the stored bytes carry the
        // table name Bus.
        Screen.waitFor(() -> fileId("cloud.xml") != null);
        try (Cursor c = drive().item(fileId("cloud.xml"))) {
            assertTrue(new String(c.getBlob(c.getColumnIndexOrThrow("data")), StandardCharsets.UTF_8).contains("Bus"));
        }
        // Each poll pauses before reading the preference and resumes after, until the stored id
        // matches the uploaded file.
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
        // The file is added before sign-in, so the first load of the list already contains it.
        drive().add("user@example.com", "root", "ferry.xml", "text/xml", xml.toByteArray());
        Screen screen = signedIn();

        ListView list = openDriveDialog(screen, R.id.action_gd_restore, "ferry.xml");
        tap(list, "ferry.xml");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        // Restoring is expected to offer a list dialog naming exactly the tables in the file, here
        // Ferry.
        Screen.waitFor(() -> Screen.dialog() instanceof AlertDialog && ((AlertDialog) Screen.dialog()).getListView() != null
                && Screen.items(((AlertDialog) Screen.dialog()).getListView()).equals(Arrays.asList("Ferry")));
    }

    @Test
    public void fileOperationsOfTheDriveDialogChangeTheDrive() {
        drive().add("user@example.com", "root", "a.xml", "text/xml", "<a/>".getBytes(StandardCharsets.UTF_8));
        drive().add("user@example.com", "root", "b.xml", "text/xml", "<b/>".getBytes(StandardCharsets.UTF_8));
        Screen screen = signedIn();
        ListView list = openDriveDialog(screen, R.id.action_gd_backup, "a.xml", "b.xml");

        // Long-pressing a folder offers New folder and Paste, and a folder name goes in nameEdit
        // without an extension.
        longPress(list, "root", "New folder");
        typeName("box", R.id.nameEdit);
        Screen.waitFor(() -> Screen.items(list).contains("box"));
        longPress(list, "a.xml", "Rename");
        // Renaming edits only the base name, so a.xml with base c becomes c.xml.
        typeName("c", R.id.baseNameEdit);
        Screen.waitFor(() -> Screen.items(list).contains("c.xml"));
        longPress(list, "c.xml", "Copy");
        longPress(list, "box", "Paste");
        // Copy then Paste on box adds a second c.xml inside box while the first stays in root.
        Screen.waitFor(() -> driveItems().contains("c.xml=box"));
        longPress(list, "b.xml", "Move");
        longPress(list, "box", "Paste");
        Screen.waitFor(() -> driveItems().contains("b.xml=box"));
        // The list is sorted by name, so both c.xml rows come last, and Move left no b.xml in
        // root.
        assertEquals(Arrays.asList("b.xml=box", "box=root", "c.xml=root", "c.xml=box"), driveItems());

        longPress(list, "b.xml", "Move to trash");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        // Trashing hides b.xml from both the drive query, which skips trashed rows, and the list.
        Screen.waitFor(() -> !driveItems().contains("b.xml=box") && !Screen.items(list).contains("b.xml"));
        longPress(list, "box", "Delete");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        Screen.waitFor(() -> Screen.items(list).equals(Arrays.asList("root", "c.xml")));
        // Deleting box also removes the c.xml copied into it, leaving only the one in root.
        assertEquals(Arrays.asList("c.xml=root"), driveItems());
        longPress(list, "c.xml", "Information");
        // The information dialog is expected to show the file id among its texts.
        assertTrue(Screen.texts(Screen.dialog().getWindow().getDecorView()).contains(fileId("c.xml")));
    }

    @Test
    public void driveNodesTakeInsertedChildrenAndAreNoLinks() {
        // A child node built on a root record is linked by insertChild, which returns true and
        // sets its parent.
        DriveFileNode root = DriveFileNode.createRoot("user@example.com", null);
        DriveFileNode child = new DriveFileNode(FileRecord.createRoot("user@example.com"), "root", null, true);
        assertTrue(root.insertChild(child));
        assertSame(root, child.getParent());
        assertFalse(child.isSymbolicLink());
    }

    /** A service whose calls go nowhere, or one whose process has died. */
    static IBinder service(boolean dead) {
        // A dynamic proxy answers every IBinder method: boolean methods return true and the rest
        // null, while a dead one throws DeadObjectException from transact.
        return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (proxy, method, args) -> {
                    if (dead && method.getName().equals("transact")) {
                        throw new DeadObjectException();
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    @Test
    public void aTransferSlotIsFreedOnceByItsOwnTaskAfterACancelOrADeadService() {
        List<Integer> results = new ArrayList<>();
        StorageCallbacks.BundleCallback callback = (bundle, status) -> results.add(status);
        // The client is built with 1, which in this test lets one transfer run at a time: a
        // further upload while b holds the slot is refused.
        DriveStorageClient client = new DriveStorageClient(RuntimeEnvironment.getApplication(), 1);
        client.onServiceConnected(null, service(false));
        client.upload("root", null, "a.xml", "text/xml", new ByteArrayInputStream(new byte[0]), 60000, null, callback);
        // Canceling a frees its slot, so b is accepted.
        client.cancelTransfers();
        client.upload("root", null, "b.xml", "text/xml", new ByteArrayInputStream(new byte[0]), 60000, null, callback);
        Screen.idle();
        assertThrows(IllegalStateException.class, () -> client.upload("root", null, "c.xml", "text/xml",
                new ByteArrayInputStream(new byte[0]), 60000, null, callback));
        // Cancel b so the slot is free for the dead-service part.
        client.cancelTransfers();

        client.onServiceConnected(null, service(true));
        // Each download to the dead service fails; the second is accepted only because the first
        // one's failure freed the slot.
        client.download("a", new ByteArrayOutputStream(), 60000, null, callback);
        Screen.idle();
        client.download("a", new ByteArrayOutputStream(), 60000, null, callback);
        Screen.idle();
        // One status per accepted task: the two canceled uploads, then the two failed downloads; c
        // threw and reported none.
        assertEquals(Arrays.asList(-1073741824, -1073741824, -2146435072, -2146435072), results);
    }

    @Test
    public void progressAfterACancelAndTheCompletionDialogAfterAPauseAreShownAgain() {
        Screen screen = signedIn();
        DriveFragment drive = (DriveFragment) screen.activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_GD_CONNECTION");
        drive.setProgressType(200);
        drive.showProgressWithoutTimeout();
        ((android.app.AlertDialog) Screen.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.idle();
        // After the negative button canceled the first progress dialog, showing progress again
        // must give a visible ProgressDialog.
        drive.showProgressWithoutTimeout();
        assertTrue(Screen.dialog() instanceof ProgressDialog && Screen.dialog().isShowing());

        drive.showCancelable(false);
        Dialog done = Screen.dialog();
        // A pause and resume recreates the completion dialog, so a different dialog instance is
        // showing afterward.
        screen.controller.pause().resume();
        Screen.idle();
        assertNotSame(done, Screen.dialog());
        assertTrue(Screen.dialog().isShowing());
    }
}
