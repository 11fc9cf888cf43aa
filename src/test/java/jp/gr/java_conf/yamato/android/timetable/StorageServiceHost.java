/*
 * Makes the storage-service app look installed to Robolectric, in three steps on the current test
 * application: a launcher activity for the package that the package manager can resolve, a bind
 * intent that hands back an in-process StorageServiceStandIn, and a DriveProvider created under
 * the drive's authority. install returns that service object so a test can reach the same instance
 * the code under test binds to.
 */
package jp.gr.java_conf.yamato.android.timetable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;

import com.example.android.storageservice.DriveProvider;
import com.example.android.storageservice.StorageServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registers the storage-service stand-in with Robolectric as the one installed app would be. */
public class StorageServiceHost {
    static final String PACKAGE = "com.example.android.storageservice";

    /**
     * Every registration goes into the shadows of RuntimeEnvironment's application, so this must
     * run inside a Robolectric test before the code under test binds or queries the provider.
     */
    public static StorageServiceStandIn install() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".WelcomeActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // addIntentFilterForActivity declares a checked exception for an activity the package
        // manager does not know; the addActivityIfNotPresent call above prevents that, and any
        // failure is rethrown unchecked so install needs no throws clause.
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StorageServiceStandIn service = new StorageServiceStandIn(app);
        // Only a bindService intent equal to this one, with the same action and package, is
        // answered with the service object below.
        Intent bind = new Intent("example.app.android.storageservice.ACTION_BIND")
                .setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, PACKAGE + ".StorageService"), service);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "org.example.android.storageservice.provider.gd.gdprovider";
        provider.packageName = PACKAGE;
        // Creating the provider with this ProviderInfo registers it under the authority, so
        // content queries on that authority reach DriveProvider.
        Robolectric.buildContentProvider(DriveProvider.class).create(provider);
        return service;
    }
}
