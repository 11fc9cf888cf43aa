/*
 * Runs the app once on a fixed screen and reports what appears, asserting nothing.
 */
package jp.gr.java_conf.yamato.android.timetable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric is the host. It registers the storage-service stand-in
 * as the installed app would be, starts MainActivity from the app's own manifest and resources
 * through onCreate and onResume, prints what is on the screen and the options menu, and writes a
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Must run before Screen.start, which creates the activity.
        StorageServiceHost.install();
        Screen screen = Screen.start();
        View window = screen.activity.getWindow().getDecorView();
        System.out.println("Screen texts: " + Screen.texts(window));
        Menu menu = screen.optionsMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        }
        System.out.println("Options menu: " + titles);

        // The bitmap takes the decor view's laid-out size, which is nonzero because the qualifiers
        // fix the screen; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its folder must already exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
