package com.xiaomi.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;

import com.evnevo.cleaner.bean.CacheJunkInfo;
import com.evnevo.cleaner.bean.MediaJunkInfo;
import com.evnevo.cleaner.cache.PrimaryCache;
import com.evnevo.cleaner.cache.SecondaryCache;
import com.evnevo.cleaner.cache.TertiaryCache;
import com.fenmevex.security.update.DatabaseUpdater;
import com.fenmevex.security.update.UpdateManager;
import com.xiaomi.ScanPathUtil;
import com.xiaomi.func.cache.InstalledPackageCache;
import com.xiaomi.mecloud.CloudQuery;
import com.xiaomi.mecloud.core.CloudFactory;
import com.xiaomi.util.DirectoryIndex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The service's scans through the scan tasks' own calls, as CleanService makes them, on folders
 * made for the test and the bundled rule databases (tools/rule-dbs.py).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceScansTest {
    static final String CACHE_APP = "com.example.cleaner.cachetest";
    static final String GONE_APP = "com.example.cleaner.gone";

    /**
     * One storage root for the whole run: DirectoryIndex, like the app's other singletons, keeps
     * the root it first saw.
     */
    static File sdcard;
    File root;

    /** Records the events and items a scan task reports. */
    static class Events implements ScanProgressListener {
        final List<Integer> events = new ArrayList<>();
        final List<Object> items = new ArrayList<>();
        final int itemEvent;

        Events(int itemEvent) {
            this.itemEvent = itemEvent;
        }

        @Override
        public synchronized void onUpdate(int event, int arg1, int arg2, Object data) {
            events.add(event);
            if (event == itemEvent && data != null) {
                items.add(data);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!(DatabaseUpdater.getInstance().isFinished()
                && new File(UpdateManager.getInstance().getFilePath("residual_hf.db")).isFile())) {
            assertTrue("rule databases installed", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DirectoryIndex.getInstance().clear();
        newPackageCache();
        // As in a new process, the shared rule-database handles open this test's installed files.
        for (Class<?> c : new Class<?>[] {PrimaryCache.class, SecondaryCache.class, TertiaryCache.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        root = Environment.getExternalStorageDirectory();
    }

    /** A package cache of this test's app, as in a new process (other tests watch its events). */
    @After
    public void tearDown() throws Exception {
        newPackageCache();
    }

    static void newPackageCache() throws Exception {
        Constructor<InstalledPackageCache> create = InstalledPackageCache.class.getDeclaredConstructor();
        create.setAccessible(true);
        Field instance = InstalledPackageCache.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, create.newInstance());
    }

    static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    static PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    private Events scanCache(int flags, String... whiteDirs) {
        SdCardCacheScanTask t = new SdCardCacheScanTask();
        t.setIgnoredPackages(whiteDirs);
        t.setPackageManager(RuntimeEnvironment.getApplication().getPackageManager());
        t.setPackages(InstalledPackageCache.getInstance().getInstalledPackages(0));
        t.setScanFlags(flags);
        Events events = new Events(3);
        t.setListener(events);
        t.run(new TaskControlImpl());
        return events;
    }

    private static List<String> cachePaths(Events events) {
        List<String> paths = new ArrayList<>();
        for (Object item : events.items) {
            paths.add(((CacheJunkInfo) item).getCachePath());
        }
        return paths;
    }

    @Test
    public void appCacheScansFindTheAppsCacheFolders() throws Exception {
        install(CACHE_APP);
        File appDir = new File(root, "Android/data/" + CACHE_APP);
        file(new File(appDir, "cache"), "a.tmp", 300);
        file(new File(appDir, "files/history"), "h.db", 100);

        // scanCache / scanCacheForWhite: flags 128 (144 with white dirs), the app's cache folder
        Events cache = scanCache(128);
        assertEquals(List.of(new File(appDir, "cache").getCanonicalPath()), cachePaths(cache));
        assertEquals(Integer.valueOf(1), cache.events.get(cache.events.size() - 1));
        assertEquals(cachePaths(cache), cachePaths(scanCache(144)));
        // a white dir (setWhiteDirs) keeps the folders under it out of the result
        assertEquals(List.of(), cachePaths(scanCache(144, CACHE_APP + "/cache")));
        // scanPrivacyCache: flags 0, the app's privacy folder
        assertEquals(List.of(new File(appDir, "files/history").getCanonicalPath()), cachePaths(scanCache(0)));
    }

    @Test
    public void adFolderScanFindsTheAdFolder() throws Exception {
        File ads = new File(root, "AdCacheTest");
        file(ads, "ad.jpg", 500);
        AdvFolderScanTask t = new AdvFolderScanTask(null);
        t.setExcludeKeywords(null);
        t.setScanFlags(1291);
        Events events = new Events(6);
        t.setListener(events);
        t.run(new TaskControlImpl());
        List<String> found = new ArrayList<>();
        for (Object item : events.items) {
            found.add(((MediaJunkInfo) item).getFilePath());
        }
        assertTrue(events.events + " " + found, found.contains(ads.getPath()));
    }

    @Test
    public void residualScanFindsTheFolderOfAnUninstalledApp() throws Exception {
        File leftover = new File(root, "GoneAppData");
        file(leftover, "data.bin", 200);
        RubbishFileScanTask t = new RubbishFileScanTask();
        t.setScanFlags(1024);
        Events events = new Events(6);
        t.setListener(events);
        t.run(new TaskControlImpl());
        List<String> found = new ArrayList<>();
        for (Object item : events.items) {
            found.add(((MediaJunkInfo) item).getFilePath());
        }
        assertTrue(events.events + " " + found, found.contains(leftover.getPath()));

    }

    @Test
    public void systemCacheScanReportsAppCaches() throws Exception {
        PackageInfo app = install(CACHE_APP);
        PackageStats stats = new PackageStats(CACHE_APP);
        stats.cacheSize = 64 * 1024;
        stats.externalCacheSize = 4096;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addPackage(app, stats);
        file(new File(root, "Android/data/" + CACHE_APP + "/cache"), "c.tmp", 4096);

        SysCacheScanTask t = new SysCacheScanTask();
        Events events = new Events(3);
        t.setListener(events);
        t.setPackageManager(pm);
        t.setPackages(InstalledPackageCache.getInstance().getInstalledPackages(0));
        Thread scan = new Thread(() -> t.run(new TaskControlImpl()));
        scan.start();
        long end = System.currentTimeMillis() + 10000;
        while (!events.events.contains(1) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        scan.join(1000);
        assertTrue(events.events.toString(), events.events.contains(1));
        assertEquals(events.events.toString(), 1, events.items.size());
        CacheJunkInfo info = (CacheJunkInfo) events.items.get(0);
        assertEquals(CACHE_APP, info.getPackageName());
        assertEquals(64 * 1024 + 4096, info.getSize());
        assertEquals("Cache of the test app", info.getSummary());
    }

    @Test
    public void residualPathsOfAPackageAreItsLeftoverFolders() throws Exception {
        File leftover = new File(root, "GoneAppData");
        leftover.mkdirs();
        String[] paths = ScanPathUtil.collectPaths(GONE_APP, RuntimeEnvironment.getApplication(), true);
        assertNotNull(paths);
        assertArrayEquals(new String[] {leftover.getPath()}, paths);
        // getCanDeleteResidualFilePaths: the rule marks the folder as one to delete
        assertArrayEquals(paths, ScanPathUtil.collectPaths(GONE_APP, RuntimeEnvironment.getApplication(), false));
        assertEquals(null, ScanPathUtil.collectPaths("com.example.unknown", RuntimeEnvironment.getApplication(), true));
    }

    @Test
    public void folderInfoNamesAKnownFolder() {
        // QueryDirThread's calls (queryDirInfo)
        CloudQuery query = CloudFactory.createCloudQuery();
        String lang = LanguageUtils.getAppLanguageTag();
        query.isCancelled();
        query.isPathExcluded(lang);
        query.isWhitelisted(root.getAbsolutePath());
        CloudQuery.CleanItem[] items = query.buildCleanItems("GoneAppData", true, true, lang);
        assertNotNull(items);
        assertEquals("Gone app data", items[items.length - 1].category.info.title);
        assertEquals(null, query.buildCleanItems("SomeOtherFolder", true, true, lang));
    }

    @Test
    public void systemFilesScanReportsWhatItCanRead() {
        // The log folders are under /data (Environment.getDataDirectory()), which an app can't
        // read: the scan starts, reports the readable ones (none here) and finishes.
        Events events = new Events(3);
        SysFixedFileScanTask t = new SysFixedFileScanTask();
        t.setListener(events);
        t.run(new TaskControlImpl());
        assertEquals(Integer.valueOf(6), events.events.get(0));
        assertEquals(Integer.valueOf(1), events.events.get(events.events.size() - 1));
        for (Object item : events.items) {
            assertTrue(new File(((CacheJunkInfo) item).getCachePath()).canRead());
        }
    }
}
