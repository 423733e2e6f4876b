/*
 * Runs the big-file scan over the service's binder interface. A 12 MiB file and a 2048-byte file
 * are made on external storage, the service is bound, and scanBigFile is called with a callback
 * stub that records what it receives. The assertions follow the call with no waiting, so every
 * callback from start to finish must have arrived before scanBigFile returns.
 */
package com.valvitia.junk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.xiaomi.BoundCleanService;
import com.xiaomi.sdk.IBigFileCallback;
import com.xiaomi.sdk.IXiaomiCleaner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** scanBigFile through the bound CleanService: the big file made for the test is reported, the small one not. */
@RunWith(RobolectricTestRunner.class)
public class BigFileScanServiceTest {

    @After
    public void tearDown() throws Exception {
        // Resets the bound service after each test so the binding does not carry into the next
        // one.
        BoundCleanService.reset();
    }

    @Test
    public void scanBigFileReportsBigFilesOnly() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File big = new File(root, "Movies/trip/big.mp4");
        File small = new File(root, "Download/small.txt");
        BigFileScanTaskTest.makeFile(big, 12L * 1024 * 1024);
        BigFileScanTaskTest.makeFile(small, 2048);

        IXiaomiCleaner cleaner = BoundCleanService.bind();

        final List<String> found = new ArrayList<>();
        final List<String> scanned = new ArrayList<>();
        // One-element arrays hold the values the anonymous stub writes, since it can only capture
        // final locals.
        final int[] started = {-1};
        final boolean[] finished = {false};
        cleaner.scanBigFile(new IBigFileCallback.Stub() {
            @Override
            public void onStartScan(int count) {
                started[0] = count;
            }

            @Override
            public boolean onScanItem(String path, int count) {
                scanned.add(path);
                // The stub returns false for every scanned item, and the scan must still visit
                // both files and reach the finish.
                return false;
            }

            @Override
            public void onFindBigFileItem(String path, String name, boolean cleanable, String summary) {
                found.add(path);
            }

            @Override
            public void onScanFinish() {
                finished[0] = true;
            }
        });

        // Two files were made, and both the start count and the number of scanned paths must match
        // that.
        assertEquals(2, started[0]);
        assertEquals(2, scanned.size());
        assertEquals(1, found.size());
        // Only the 12 MiB file is reported; the 2048-byte one is scanned but not found.
        assertEquals(big.getPath(), found.get(0));
        assertTrue(finished[0]);
    }
}
