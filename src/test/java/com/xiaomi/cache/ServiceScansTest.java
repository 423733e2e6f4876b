/*
 * Runs the cleaner's file scans on one temporary external storage root and the bundled rule
 * databases: app cache, privacy cache, ad folders, residual folders, system caches, folder info
 * and system files. Its static helpers are shared with the other test classes. storageRoot waits
 * for the rule databases, points Environment at the run's single folder and drops the cached index
 * and rule-database handles. newPackageCache swaps in a fresh InstalledPackageCache, and install
 * adds a package and broadcasts it. Each test builds its folders with file, uses the service bound
 * in setUp, calls one scan with a collecting callback and asserts on the result.
 */
package com.xiaomi.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;

import com.evnevo.cleaner.cache.PrimaryCache;
import com.evnevo.cleaner.cache.SecondaryCache;
import com.evnevo.cleaner.cache.TertiaryCache;
import com.fenmevex.security.TestFiles;
import com.fenmevex.security.update.DatabaseUpdater;
import com.fenmevex.security.update.UpdateManager;
import com.xiaomi.BoundCleanService;
import com.xiaomi.func.cache.InstalledPackageCache;
import com.xiaomi.sdk.IAdDirCallback;
import com.xiaomi.sdk.ICacheCallback;
import com.xiaomi.sdk.IQueryInfoCallback;
import com.xiaomi.sdk.IResidualCallback;
import com.xiaomi.sdk.ISysFixedFileCallback;
import com.xiaomi.sdk.ISystemCacheCallback;
import com.xiaomi.sdk.IXiaomiCleaner;
import com.xiaomi.util.DirectoryIndex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The service's scans through the bound CleanService, on folders made for the test and the bundled
 * rule databases (tools/rule-dbs.py).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceScansTest {
    /**
     * CACHE_APP is installed by the cache tests so that its Android/data folders belong to a known
     * package.
     */
    public static final String CACHE_APP = "com.example.cleaner.cachetest";
    /**
     * GONE_APP stays uninstalled here, so folders that the rules tie to it count as leftovers;
     * getResidualFilePaths(GONE_APP) expects GoneAppData.
     */
    static final String GONE_APP = "com.example.cleaner.gone";

    /**
     * One storage root for the whole run: DirectoryIndex, like the app's other singletons, keeps
     * the root it first saw.
     */
    static File sdcard;
    /**
     * The same folder as sdcard, as Environment reports it after storageRoot.
     */
    File root;
    IXiaomiCleaner cleaner;

    @Before
    public void setUp() throws Exception {
        // Storage and package cache are prepared before binding, so the service starts on this
        // test's root.
        root = prepareStorage();
        cleaner = BoundCleanService.bind();
    }

    /**
     * Waits for the installed rule databases, and gives the test a storage root, a package cache
     * and rule-database handles of its own; returns the storage root.
     */
    public static File prepareStorage() throws Exception {
        File root = storageRoot();
        newPackageCache();
        return root;
    }

    /** prepareStorage's storage root and rule databases, with the package cache that the app started. */
    static File storageRoot() throws Exception {
        // Waits, within the 20000 limit given to TestFiles.await, until the updater reports it is
        // finished and residual_hf.db exists as a file.
        TestFiles.await("rule databases installed", () -> DatabaseUpdater.getInstance().isFinished()
                && new File(UpdateManager.getInstance().getFilePath("residual_hf.db")).isFile(), 20000);
        // The folder is made once per run and reused, because DirectoryIndex keeps the first root
        // it saw and would not notice a new folder per test.
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // The state is set to mounted, so external storage counts as present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Files written by earlier tests stay on this shared root; only the index's remembered
        // entries are cleared here.
        DirectoryIndex.getInstance().clear();
        // As in a new process, the shared rule-database handles open this test's installed files.
        for (Class<?> c : new Class<?>[] {PrimaryCache.class, SecondaryCache.class, TertiaryCache.class}) {
            // Each of the three shared handles is set to null, so the next use opens them again on
            // the installed files.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // Returns what Environment now reports, which is the path set for sdcard.
        return Environment.getExternalStorageDirectory();
    }

    /** A package cache of this test's app, as in a new process (other tests watch its events). */
    @After
    public void tearDown() throws Exception {
        // Replacing the cache after each test keeps packages and events seen by this test out of
        // the next one.
        newPackageCache();
        BoundCleanService.reset();
    }

    public static void newPackageCache() throws Exception {
        // The constructor and the static INSTANCE field are reached by reflection; if either is
        // missing, this throws NoSuchMethodException or NoSuchFieldException and the calling test
        // fails.
        Constructor<InstalledPackageCache> create = InstalledPackageCache.class.getDeclaredConstructor();
        create.setAccessible(true);
        Field instance = InstalledPackageCache.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, create.newInstance());
    }

    /**
     * Creates dir if needed and writes size zero bytes to name, replacing any file already there,
     * then returns the file.
     */
    public static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** Installs the app on the internal storage. */
    public static PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // UUID_DEFAULT puts the app on internal storage, the volume the install is meant for.
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        install(info);
        return info;
    }

    /** Installs the package and, as the system does, broadcasts the install. */
    public static void install(PackageInfo info) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Like the system, it sends ACTION_PACKAGE_ADDED with a package: data URI; idling the main
        // looper delivers it to registered receivers before install returns.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a cache scan reports: the folders found, and whether it finished. */
    static class CacheItems extends ICacheCallback.Stub {
        final List<String> dirs = new ArrayList<>();
        boolean finished;

        @Override public void onStartScan(int count) {}
        @Override public boolean onScanItem(String path, int count) { return false; }
        @Override public void onFindCacheItem(String type, String dir, String pkg, boolean checked, String alert, String summary) {
            dirs.add(dir);
        }
        @Override public void onCacheScanFinish() { finished = true; }
    }

    @Test
    public void appCacheScansFindTheAppsCacheFolders() throws Exception {
        install(CACHE_APP);
        File appDir = new File(root, "Android/data/" + CACHE_APP);
        file(new File(appDir, "cache"), "a.tmp", 300);
        file(new File(appDir, "files/history"), "h.db", 100);
        // The expected folder is in canonical form, because that is the form in which the reported
        // paths are compared.
        List<String> cacheDir = List.of(new File(appDir, "cache").getCanonicalPath());

        CacheItems cache = new CacheItems();
        cleaner.scanCache(0, cache);
        assertEquals(cacheDir, cache.dirs);
        assertTrue(cache.finished);
        CacheItems forWhite = new CacheItems();
        // A white list that names only another package leaves the result unchanged.
        cleaner.scanCacheForWhite(1, forWhite, new String[] {"com.example.other"});
        assertEquals(cacheDir, forWhite.dirs);
        // a white-listed package is left out
        CacheItems whitePackage = new CacheItems();
        // Naming CACHE_APP in the white list drops all of its cache folders.
        cleaner.scanCacheForWhite(1, whitePackage, new String[] {CACHE_APP});
        assertEquals(List.of(), whitePackage.dirs);
        // scanPrivacyCache: the app's privacy folder
        CacheItems privacy = new CacheItems();
        cleaner.scanPrivacyCache(privacy);
        // The privacy scan reports files/history rather than the cache folder reported above.
        assertEquals(List.of(new File(appDir, "files/history").getCanonicalPath()), privacy.dirs);
    }

    @Test
    public void whiteDirsKeepTheirFoldersOutOfTheCacheScan() throws Exception {
        install(CACHE_APP);
        file(new File(root, "Android/data/" + CACHE_APP + "/cache"), "a.tmp", 300);
        // The white dir is given as package/cache, the form this test expects to keep the folder
        // out.
        cleaner.setWhiteDirs(new String[] {CACHE_APP + "/cache"});
        CacheItems cache = new CacheItems();
        cleaner.scanCacheForWhite(1, cache, null);
        assertEquals(List.of(), cache.dirs);
        assertTrue(cache.finished);
    }

    @Test
    public void adFolderScanFindsTheAdFolder() throws Exception {
        // A folder at the top of the root that the scan is expected to report by its full path.
        File ads = new File(root, "AdCacheTest");
        file(ads, "ad.jpg", 500);
        // Vungle's cache folders count only in the com.* folders under android/data
        File vungle = new File(root, "android/data/com.example.vungle/.vunglecachedir");
        file(vungle, "v.dat", 10);
        File other = new File(root, "android/data/org.example.vungle/.vunglecachedir");
        file(other, "v.dat", 10);
        List<String> found = new ArrayList<>();
        // A one-element array lets the anonymous stub set the flag; it is read right after
        // scanAdDir returns.
        boolean[] finished = new boolean[1];
        cleaner.scanAdDir(new IAdDirCallback.Stub() {
            @Override public void onStartScan(int count) {}
            @Override public boolean onScanItem(String path, int count) { return false; }
            @Override public void onFindAdDir(String label, String dir) { found.add(dir); }
            @Override public void onAdDirScanFinish() { finished[0] = true; }
        });
        assertTrue(found.toString(), found.contains(ads.getPath()));
        assertTrue(found.toString(), found.contains(vungle.getPath()));
        assertFalse(found.toString(), found.contains(other.getPath()));
        assertTrue(finished[0]);
    }

    /**
     * A null white list selects scanResidual, and any array selects scanResidualForWhite; "finish"
     * is appended on the finish callback, so a trailing "finish" shows it came after every item.
     */
    static List<String> residuals(IXiaomiCleaner cleaner, int level, String[] white) throws Exception {
        List<String> found = new ArrayList<>();
        IResidualCallback.Stub callback = new IResidualCallback.Stub() {
            @Override public void onStartScan(int count) {}
            @Override public boolean onScanItem(String path, int count) { return false; }
            @Override public void onFindResidualItem(String path, String name, boolean cleanable, String fingerprint) {
                found.add(path);
            }
            @Override public void onResidualScanFinish() { found.add("finish"); }
        };
        if (white == null) {
            cleaner.scanResidual(level, callback);
        } else {
            cleaner.scanResidualForWhite(level, callback, white);
        }
        return found;
    }

    @Test
    public void residualScansFindTheFolderOfAnUninstalledApp() throws Exception {
        File leftover = new File(root, "GoneAppData");
        file(leftover, "data.bin", 200);
        List<String> found = residuals(cleaner, 0, null);
        assertTrue(found.toString(), found.contains(leftover.getPath()));
        assertEquals("finish", found.get(found.size() - 1));
        // A white list that names an unrelated folder still reports the leftover.
        found = residuals(cleaner, 1, new String[] {"SomeOtherFolder"});
        assertTrue(found.toString(), found.contains(leftover.getPath()));
        // the basic scans read the basic rules only, the advanced scan (level 3) the advanced ones
        File advanced = new File(root, "GoneAppMedia");
        file(advanced, "media.bin", 200);
        // GoneAppMedia is left out at level 1 without a white list, while at level 3 it is found
        // and GoneAppData is not.
        assertFalse(residuals(cleaner, 1, null).contains(advanced.getPath()));
        found = residuals(cleaner, 3, new String[] {"SomeOtherFolder"});
        assertTrue(found.toString(), found.contains(advanced.getPath()));
        assertFalse(found.toString(), found.contains(leftover.getPath()));
    }

    @Test
    public void systemCacheScanReportsAppCaches() throws Exception {
        PackageInfo app = install(CACHE_APP);
        PackageStats stats = new PackageStats(CACHE_APP);
        // Expected total for the one package: 64 * 1024 + 4096 = 65536 + 4096 = 69632.
        stats.cacheSize = 64 * 1024;
        stats.externalCacheSize = 4096;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // addPackage with stats makes the shadow package manager report these sizes for CACHE_APP.
        shadowOf(pm).addPackage(app, stats);
        file(new File(root, "Android/data/" + CACHE_APP + "/cache"), "c.tmp", 4096);

        List<String> found = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        ISystemCacheCallback.Stub callback = new ISystemCacheCallback.Stub() {
            @Override public void onStartScan(int count) {}
            @Override public boolean onScanItem(String path, int count) { return false; }
            @Override public void onFindCacheItem(String pkg, String name, long size) {
                found.add(pkg + " " + name + " " + size);
            }
            @Override public void onCacheScanFinish() { finished.countDown(); }
        };
        // The package sizes come back on the main looper, so the scan runs on its own thread.
        Thread scan = new Thread(() -> {
            try {
                cleaner.scanSystemCache(callback);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        scan.start();
        // Idles the main looper every 10 ms until finish or 10 s have passed; without this, the
        // size results posted to the main looper would never be delivered and the scan thread
        // would not finish.
        long end = System.currentTimeMillis() + 10000;
        while (finished.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The join is bounded so that a stuck scan thread cannot hang the test; the latch count
        // decides the result.
        scan.join(1000);
        assertEquals(0, finished.getCount());
        // Exactly one line: package, label and the combined cache size.
        assertEquals(List.of(CACHE_APP + " Cache test app " + (64 * 1024 + 4096)), found);
    }

    @Test
    public void residualPathsOfAPackageAreItsLeftoverFolders() throws Exception {
        File leftover = new File(root, "GoneAppData");
        // The leftover folder is created empty, and it is still expected as a residual path.
        leftover.mkdirs();
        String[] paths = cleaner.getResidualFilePaths(GONE_APP);
        assertNotNull(paths);
        assertArrayEquals(new String[] {leftover.getPath()}, paths);
        // getCanDeleteResidualFilePaths: the rule marks the folder as one to delete
        assertArrayEquals(paths, cleaner.getCanDeleteResidualFilePaths(GONE_APP));
        // An unknown package gives null, not an empty array.
        assertEquals(null, cleaner.getResidualFilePaths("com.example.unknown"));
    }

    @Test
    public void folderInfoNamesAKnownFolder() throws Exception {
        List<String> titles = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        // Names are relative to the storage root; the assertion expects the titles in input order,
        // with an empty title for a folder the rules do not know.
        cleaner.queryDirInfo(List.of("GoneAppData", "SomeOtherFolder"), new IQueryInfoCallback.Stub() {
            @Override public void onStartQuery(int count) {}
            @Override public boolean onQueryItem(String path, int index) { return false; }
            @Override public void onQueryItemEnd(String path, String title) { titles.add(path + ": " + title); }
            @Override public void onQueryFinish() { finished.countDown(); }
        });
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("GoneAppData: Gone app data", "SomeOtherFolder: "), titles);
    }

    @Test
    public void systemFilesScanReportsWhatItCanRead() throws Exception {
        // The log folders are under /data (Environment.getDataDirectory()), which an app can't
        // read: the scan starts, reports the readable ones (none here) and finishes.
        List<String> events = new ArrayList<>();
        cleaner.scanSysFixedFile(new ISysFixedFileCallback.Stub() {
            @Override public void onStartScan(int count) { events.add("start"); }
            @Override public boolean onScanItem(String path, int count) { return false; }
            @Override public void onFindSysFixedFileItem(String path, String name, long size) {
                // Any reported path must be readable; with only /data log folders listed, none is
                // expected.
                assertTrue(new File(path).canRead());
            }
            @Override public void onSysFixedFileScanFinish() { events.add("finish"); }
        });
        // Read right after the call returns: start must come first and finish last, with nothing
        // reported in between here.
        assertEquals("start", events.get(0));
        assertEquals("finish", events.get(events.size() - 1));
    }
}
