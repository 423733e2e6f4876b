/*
 * Checks that an app-cache scan started through the scan manager reaches the observer handed to
 * it. The test prepares storage, installs the cache app, writes a 300-byte file into its cache
 * folder and binds the clean service. It then starts a scan of type 1 over the common range. The
 * main looper is idled in steps until the observer records the finish; the cache folder's
 * canonical path must then be among the reports, and the finish must come last.
 */
package com.miui.cleaner.manager.engine.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.BoundCleanService;
import com.xiaomi.cache.ServiceScansTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.clean.model.ScanItem;
import scan.CleanRequest;
import scan.ScanManager;
import scan.ScanObserver;

/** The main screen's scan of app caches runs through XiaoMiEngine and the bound CleanService. */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiEngineTest {
    /** As in a new process, the next test starts without this test's scan manager and package cache. */
    @After
    public void tearDown() throws Exception {
        // Clearing the static instance by reflection makes the next getInstance build a new
        // manager, so no scan state carries into other tests.
        ReflectionHelpers.setStaticField(ScanManager.class, "instance", null);
        ServiceScansTest.newPackageCache();
        BoundCleanService.reset();
    }

    @Test
    public void appCacheScanReachesTheMainScreensListener() throws Exception {
        File root = ServiceScansTest.prepareStorage();
        ServiceScansTest.install(ServiceScansTest.CACHE_APP);
        File cache = new File(root, "Android/data/" + ServiceScansTest.CACHE_APP + "/cache");
        ServiceScansTest.file(cache, "a.tmp", 300);
        BoundCleanService.bind();

        // A copy-on-write list, because the observer writes it and the wait loop reads it,
        // possibly on different threads.
        List<String> reports = new CopyOnWriteArrayList<>();
        ScanManager.getInstance(RuntimeEnvironment.getApplication()).startScan(
                new CleanRequest().add(1, CleanRequest.ScanRange.SCAN_RANGE_COMMON), new ScanObserver() {
                    @Override
                    public void onTargetScan(int type, String path, ScanItem item) {
                        reports.add(type + " " + path + " " + item.getPackageName());
                    }

                    @Override
                    public void onScanFinished() {
                        reports.add("finished");
                    }
                });
        // At most 1000 rounds of idling plus a 10 ms sleep, roughly ten seconds or more of wall
        // time, before the assertions run whether or not the finish came.
        for (int i = 0; i < 1000 && !reports.contains("finished"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Each report line is type, path and package joined by spaces, so the expected entry uses
        // the cache folder's canonical path with type 1.
        assertTrue(reports.toString(), reports.contains("1 " + cache.getCanonicalPath() + " " + ServiceScansTest.CACHE_APP));
        // Nothing may be reported after the finish, so the finish must be the list's last entry.
        assertEquals("finished", reports.get(reports.size() - 1));
    }
}
