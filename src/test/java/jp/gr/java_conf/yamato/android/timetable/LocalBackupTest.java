/*
 * Backs up and restores the app's tables as XML files in the folder StorageDirs returns, through
 * the app's file dialog. Before each test the storage permission is granted and external storage
 * is reported mounted, and only then is the folder looked up. The helpers read the latest dialog's
 * file list, so each one is called after the dialog it reads has opened.
 */
package jp.gr.java_conf.yamato.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.files.StorageDirs;
import filetree.ExtensionMatcher;
import filetree.FilterSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {
    private File dir;

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = StorageDirs.getTimetableMakerDir(RuntimeEnvironment.getApplication());
    }

    static ListView fileList() {
        return Screen.dialog().findViewById(R.id.list);
    }

    static int row(String name) {
        List<String> items = Screen.items(fileList());
        // Fails with the listed names when the file is absent, rather than returning -1.
        assertTrue(name + " not in " + items, items.contains(name));
        return items.indexOf(name);
    }

    static void backup(Screen screen, String name) {
        // The name is given without an extension; the app adds ".xml", as mine.xml below shows.
        screen.menu(R.id.action_backup);
        ((EditText) Screen.dialog().findViewById(R.id.baseNameEdit)).setText(name);
        Screen.button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void backupWritesTheXmlAsksBeforeOverwritingAndDeletes() throws Exception {
        Screen screen = Screen.start();
        TablesTest.newTable(screen, "Bus", "", 8, 9, false);
        backup(screen, "mine");
        File file = new File(dir, "mine.xml");
        assertEquals("Backup succeeded", Screen.toast());
        // The file is read as UTF-8 and must name the table it saved.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Bus"));

        TablesTest.newTable(screen, "Tram", "", 8, 9, false);
        backup(screen, "mine");
        // A second backup under the same name asks first; the positive button overwrites.
        assertTrue(Screen.dialog().isShowing());
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Tram"));
        // Pausing stores the path of the last backup in the preferences; the resume lets the menu
        // work again.
        screen.controller.pause();
        assertEquals(file.getPath(), PreferenceManager.getDefaultSharedPreferences(screen.activity)
                .getString("pref_backup_filepath", null));
        screen.controller.resume();

        screen.menu(R.id.action_backup);
        AlertDialog fileDialog = (AlertDialog) Screen.dialog();
        ListView list = fileList();
        // The long-click listener is called directly, without a row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row("mine.xml"), 0);
        Screen.idle();
        // Delete is confirmed with the positive button; the file dialog stays open and drops the
        // entry.
        Screen.pick("Delete");
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertFalse(Screen.items(list).contains("mine.xml"));
        assertTrue(fileDialog.isShowing());
    }

    @Test
    public void theDialogListsFoldersFirstAndOpensAndClosesThemByTapping() throws Exception {
        assertTrue(new File(dir, "old").mkdir());
        assertTrue(new File(new File(dir, "old"), "inner.xml").createNewFile());
        assertTrue(new File(dir, "a.xml").createNewFile());
        // notes.txt is not XML, so the list leaves it out.
        assertTrue(new File(dir, "notes.txt").createNewFile());
        Screen screen = Screen.start().menu(R.id.action_restore);
        ListView list = fileList();
        // timetable-maker heads the list, then its subfolders, then XML files.
        assertEquals(Arrays.asList("timetable-maker", "old", "a.xml"), Screen.items(list));
        // Tapping a folder lists its files right under it; a second tap closes it.
        list.performItemClick(null, row("old"), 0);
        assertEquals(Arrays.asList("timetable-maker", "old", "inner.xml", "a.xml"), Screen.items(list));
        list.performItemClick(null, row("old"), 0);
        assertEquals(Arrays.asList("timetable-maker", "old", "a.xml"), Screen.items(list));
        screen.controller.pause();
        // Pausing dismisses the open file dialog.
        assertFalse(Screen.dialog().isShowing());
    }

    @Test
    public void restoreReplacesTheDataAndRefusesOtherFiles() throws Exception {
        Screen screen = Screen.start();
        TablesTest.newTable(screen, "Bus", "", 8, 9, false);
        backup(screen, "saved");
        TablesTest.newTable(screen, "Tram", "", 8, 9, false);
        // Has the .xml extension but no table data, so the restore must refuse it.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "other.xml"))) {
            out.write("<html/>".getBytes(StandardCharsets.UTF_8));
        }

        screen.menu(R.id.action_restore);
        ListView list = fileList();
        list.performItemClick(null, row("other.xml"), 0);
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Restore failed", Screen.toast());

        screen.menu(R.id.action_restore);
        list = fileList();
        list.performItemClick(null, row("saved.xml"), 0);
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Restore succeeded", Screen.toast());
        // After restoring saved.xml only Bus is listed: the restored file replaces the tables,
        // Tram included.
        assertEquals(Arrays.asList("Bus"), Screen.items(((AlertDialog) Screen.dialog()).getListView()));
    }

    @Test
    public void extensionFiltersMatchAndStripByTheirCaseFlag() {
        // Going by the assertions below, the filter built with the first flag matches only the
        // exact case, and the one built with the second flag ignores case.
        ExtensionMatcher exact = new FilterSpec(131072, "xml").getExtensionFilter();
        ExtensionMatcher anyCase = new FilterSpec(65536, "xml").getExtensionFilter();
        // findExtension gives -1 when nothing matches and 0 for this match.
        assertEquals(-1, exact.findExtension("a.XML"));
        assertEquals(0, anyCase.findExtension("a.XML"));
        // stripExtension removes the extension only when the filter matches it; otherwise the name
        // comes back unchanged.
        assertEquals("a.XML", exact.stripExtension(0, "a.XML"));
        assertEquals("a", anyCase.stripExtension(0, "a.XML"));
    }
}
