/*
 * Checks that package-added and package-removed broadcasts update InstalledPackageCache.
 * Installing or deleting in the shadow package manager alone leaves the cache's list as it was.
 * Only after the broadcast is sent and the main looper runs does the package appear or disappear.
 * If the monitor still belongs to an earlier test's application, it is re-registered first.
 */
package com.fenmevex.security.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.xiaomi.func.cache.InstalledPackageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorManagerTest {

    @Test
    public void packageAddedAndRemovedEventsReachTheInstalledPackageCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static singletons between tests: as in a new process, the receivers
        // go to this test's application.
        MonitorManager monitor = MonitorManager.getInstance();
        if (monitor.context != app) {
            // Clears the private registered flag so that start registers the receivers again with
            // this application.
            Field registered = MonitorManager.class.getDeclaredField("registered");
            registered.setAccessible(true);
            registered.set(monitor, false);
            monitor.start(app);
        }
        // The app's start has the cache follow the events.
        InstalledPackageCache cache = InstalledPackageCache.getInstance();
        // Fills the cache before the install, so the first assert below sees the list the cache
        // already holds.
        cache.getUserPackages();

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.added";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The install alone is not seen, because the cache's list changes only with the broadcast.
        assertFalse(contains(cache.getUserPackages(), "com.example.added"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
        // Delivers the broadcast to the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contains(cache.getUserPackages(), "com.example.added"));

        shadowOf(app.getPackageManager()).deletePackage("com.example.added");
        assertTrue(contains(cache.getUserPackages(), "com.example.added"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.added")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(contains(cache.getUserPackages(), "com.example.added"));
    }

    /**
     * Raw list: each element is cast to PackageInfo and matched by its package name.
     */
    private static boolean contains(List packages, String name) {
        for (Object p : packages) {
            if (name.equals(((PackageInfo) p).packageName)) {
                return true;
            }
        }
        return false;
    }
}
