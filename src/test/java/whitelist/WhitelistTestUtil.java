/*
 * Test helpers for the white-list tests. They clear cached singletons by reflection and plant a
 * zero-filled file in the folder of the first AD rule. They also run one extra-folder scan to its
 * end on the Robolectric main looper, collecting every item the observer reports.
 */
package whitelist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.clean.model.ScanItem;

import com.miui.cleaner.whitelist.WhitelistEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import scan.CleanRequest;
import scan.ScanManager;
import scan.ScanObserver;

/** Shared steps of the white-list tests. */
public final class WhitelistTestUtil {

    private WhitelistTestUtil() {
    }

    /** Drops the white-list singletons, which would otherwise outlive the test's application. */
    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.miui.cleaner.whitelist.WhitelistManager",
                "whitelist.WhiteListManager", "whitelist.WhiteListStore", "whitelist.WhiteListConfig",
                "config.HideListConfig"}) {
            // Each named class must exist and declare a static field called "instance". Otherwise
            // this throws ClassNotFoundException or NoSuchFieldException, and the names after it
            // in the array are left as they were.
            Field field = Class.forName(name).getDeclaredField("instance");
            // Lets the write go through even when the field is not public.
            field.setAccessible(true);
            // The target is null because the field is static.
            field.set(null, null);
        }
    }

    /**
     * Puts a file of the given name and size into the built-in debug-log folder, which the
     * extra-folder scan reports as ad junk.
     */
    public static String fillDebugLogFolder(String fileName, int size) throws Exception {
        // Only the first rule the iterator yields is used; an empty AD rule set throws
        // NoSuchElementException here.
        WhitelistEntry rule = WhiteListConfig.getRules(WhitelistType.AD).iterator().next();
        File dir = new File(rule.getPath());
        // The mkdirs result is not checked; if the folder cannot be made, opening the stream below
        // fails with FileNotFoundException.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // The bytes are all zero, so the file length equals size (2048 gives a 2048-byte
            // file); a negative size throws NegativeArraySizeException.
            out.write(new byte[size]);
        }
        return rule.getPath();
    }

    /** Runs one scan of the extra folders (type 1024) and returns what it found. */
    public static List<ScanItem> scanExtraFolders(Context context) throws Exception {
        List<ScanItem> found = new ArrayList<>();
        // A one-element array lets the anonymous observer set a flag this method reads, since
        // captured locals must be effectively final.
        boolean[] done = new boolean[1];
        ScanManager.getInstance(context).startScan(
                new CleanRequest().add(1024, CleanRequest.ScanRange.SCAN_RANGE_COMMON), new ScanObserver() {
                    @Override
                    public void onTargetScan(int type, String path, ScanItem item) {
                        found.add(item);
                    }

                    @Override
                    public void onScanFinished() {
                        done[0] = true;
                    }
                });
        // There are at most 100 rounds, each moving the main looper's clock on by 100 ms and
        // sleeping 10 ms of real time so other threads can run. That is 10 s of looper time in all
        // before giving up.
        for (int i = 0; i < 100 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Fails the test instead of returning partial results when onScanFinished never arrived.
        assertTrue(done[0]);
        return found;
    }
}
