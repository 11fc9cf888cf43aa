/*
 * Covers moving the tables out and back in: the migrate menu writes the data to a file and shares
 * it through the FileProvider, a VIEW intent carrying such a file imports it, and the app-page
 * item opens the store link. Shared content is read back through the content resolver, and
 * incoming files are written to the cache folder and passed as file URIs.
 */
package jp.gr.java_conf.yamato.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    @Before
    public void grantStorage() throws Exception {
        // FileProvider keeps the roots it read first in a static cache, and each test has other folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so access is forced and the map is read with a null
        // owner.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static String read(Uri uri) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end, which stops the loop; bytes are decoded only once at the
            // end, so a character split across two buffers stays whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    static Uri file(String name, String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        // A file: URI to the written file, used as VIEW intent data.
        return Uri.fromFile(f);
    }

    /** Makes a table, confirms the migration and returns the share intent that went out. */
    static Intent migrate(Screen screen, String table) {
        TablesTest.newTable(screen, table, "", 8, 9, false);
        screen.menu(R.id.action_migrate);
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        // null when the migration started no activity.
        return shadowOf(screen.activity).getNextStartedActivity();
    }

    @Test
    public void migrationSharesTheDataThroughTheFileProvider() throws Exception {
        Screen screen = Screen.start();
        // A file inside a folder at the migration path makes that path a non-empty folder, so the
        // app cannot write its file there.
        File blocker = new File(app.data.AppDataStorage.getMigrationFile(screen.activity), "blocker");
        assertTrue(blocker.getParentFile().mkdirs() && blocker.createNewFile());
        assertNull(migrate(screen, "Tram"));
        assertEquals("Failed", Screen.toast());
        // Removing both lets the next migration write its file.
        assertTrue(blocker.delete() && blocker.getParentFile().delete());

        Intent share = migrate(screen, "Bus");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Timetable data", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI carries the app's provider authority, not a file path.
        assertEquals("jp.gr.java_conf.yamato.android.timetable.provider", uri.getAuthority());
        assertTrue(read(uri).contains("Bus"));
    }

    @Test
    public void viewIntentImportsTheAppsXmlAndRefusesOtherContent() throws Exception {
        Screen source = Screen.start();
        String xml = read((Uri) migrate(source, "Ferry").getParcelableExtra(Intent.EXTRA_STREAM));
        // The first activity is destroyed and its saved data file deleted, so the import below is
        // the only source of Ferry.
        source.controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().deleteFile("app_data_12.dat");

        Intent view = new Intent(Intent.ACTION_VIEW, file("other.txt", "no timetable here"));
        Screen screen = new Screen(Robolectric.buildActivity(MainActivity.class, view));
        // An import asks first; the positive button confirms, and text that is not the app's XML
        // fails.
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Failed", Screen.toast());

        // newIntent hands the running activity a second VIEW intent.
        screen.controller.newIntent(new Intent(Intent.ACTION_VIEW, file("data.xml", xml)));
        Screen.idle();
        Screen.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Ferry"), Screen.items(((AlertDialog) Screen.dialog()).getListView()));
    }

    @Test
    public void appPageIsOpenedAndNothingBreaksWithoutAStore() {
        Screen screen = Screen.start();
        // With checking on, starting an activity that nothing resolves throws in Robolectric; the
        // app must survive this first tap.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.menu(R.id.action_app_page);
        // With checking off the start is recorded, so the intent can be read back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        screen.menu(R.id.action_app_page);
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(screen.activity.getString(R.string.app_store_uri)), intent.getData());
    }
}
