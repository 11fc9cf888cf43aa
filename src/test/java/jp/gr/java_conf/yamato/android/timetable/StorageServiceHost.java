package jp.gr.java_conf.yamato.android.timetable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.android.storageservice.DriveProvider;
import com.example.android.storageservice.StorageServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registers the storage-service stand-in with Robolectric as the installed app would be. */
public class StorageServiceHost {
    public static StorageServiceStandIn install() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName("com.example.android.storageservice",
                "com.example.android.storageservice.WelcomeActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StorageServiceStandIn service = new StorageServiceStandIn(app);
        Intent bind = new Intent("example.app.android.storageservice.ACTION_BIND")
                .setPackage("example.app.android.storageservice");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("example.app.android.storageservice", "StorageService"), service);
        Robolectric.setupContentProvider(DriveProvider.class,
                "org.example.android.storageservice.provider.gd.gdprovider");
        return service;
    }
}
