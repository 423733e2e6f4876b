/*
 * Puts a GoneAppData folder on storage and binds the service, then expects the residual scan to
 * report that folder while GONE_APP is absent. After GONE_APP is installed and its install
 * broadcast delivered, the same scan must drop the folder. This shows that the package list is
 * refreshed by the install event rather than fixed when the app starts.
 */
package com.xiaomi.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.BoundCleanService;
import com.xiaomi.sdk.IXiaomiCleaner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The installed-package list that the leftover check reads follows installs after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAfterStartTest {

    @After
    public void tearDown() throws Exception {
        BoundCleanService.reset();
    }

    @Test
    public void appInstalledAfterStartIsNotALeftover() throws Exception {
        // Only storageRoot is called here, not prepareStorage, so the package cache stays the one
        // the app started with, which is the cache under test.
        File leftover = new File(ServiceScansTest.storageRoot(), "GoneAppData");
        ServiceScansTest.file(leftover, "data.bin", 200);
        IXiaomiCleaner cleaner = BoundCleanService.bind();
        assertTrue(ServiceScansTest.residuals(cleaner, 0, null).contains(leftover.getPath()));
        // install broadcasts ACTION_PACKAGE_ADDED and idles the main looper, so receivers have run
        // before the second scan.
        ServiceScansTest.install(ServiceScansTest.GONE_APP);
        assertFalse(ServiceScansTest.residuals(cleaner, 0, null).contains(leftover.getPath()));
    }
}
