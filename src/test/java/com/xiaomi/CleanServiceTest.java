package com.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import android.os.Environment;

import com.fenmevex.security.update.UpdateManager;
import com.valvitia.junk.util.JunkCloudConfig;
import com.valvitia.junk.util.JunkUtils;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.sdk.IBigFileCallback;
import com.xiaomi.sdk.IXiaomiCleaner;
import com.xiaomi.settings.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The clean service's own jobs, through the binder the service hands out on bind. */
@RunWith(RobolectricTestRunner.class)
public class CleanServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private IXiaomiCleaner cleaner;

    @Before
    public void bind() {
        context = RuntimeEnvironment.getApplication();
        cleaner = BoundCleanService.bind();
    }

    @After
    public void tearDown() throws Exception {
        BoundCleanService.reset();
    }

    @Test
    public void initStoresLanguageAndCountry() throws Exception {
        cleaner.init("pt", "BR");
        LocaleInfo locale = AppPreferences.getInstance(context).getLocaleInfo(context);
        assertEquals("pt", locale.getLanguage());
        assertEquals("BR", locale.getCountry());
    }

    @Test
    public void versions() throws Exception {
        assertEquals(2, cleaner.getVersion());
        String dataVersion = cleaner.GetDataVersion();
        assertNotNull(dataVersion);
        assertEquals(UpdateManager.getInstance().getDataVersion(), dataVersion);
    }

    @Test
    public void pathCalcSizeAddsEveryFileBelowTheFolder() throws Exception {
        File root = tmp.newFolder("calc");
        write(new File(root, "a.bin"), 100);
        // Deeper than the two levels scanned at once, so the queued folders are walked too.
        write(new File(root, "d1/d2/d3/d4/b.bin"), 2048);
        write(new File(root, "d1/c.bin"), 7);
        assertEquals(2155L, cleaner.pathCalcSize(root.getPath()));
        assertEquals(0L, cleaner.pathCalcSize(null));
    }

    @Test
    public void networkAccessSwitch() throws Exception {
        cleaner.SetEnableNetworkAccess(false);
        assertFalse(cleaner.IsEnableNetworkAccess());
        cleaner.SetEnableNetworkAccess(true);
        assertTrue(cleaner.IsEnableNetworkAccess());
    }

    @Test
    public void autoUpdateSwitch() throws Exception {
        cleaner.SetEnableAutoUpdate(false);
        assertFalse(cleaner.IsEnableAutoUpdate());
        cleaner.SetEnableAutoUpdate(true);
        assertTrue(cleaner.IsEnableAutoUpdate());
    }

    @Test
    public void junkEngineIsUpAfterTheServiceStarts() throws Exception {
        assertNotNull(JunkUtils.getContext());
        // a value the cloud config holds (its cache is the package's own)
        Method getInstance = Class.forName("com.xiaomi.cloudcfg.CfgCache").getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object cache = getInstance.invoke(null);
        Method put = cache.getClass().getDeclaredMethod("putValue", String.class, String.class, String.class);
        put.setAccessible(true);
        put.invoke(cache, "junk_clean_cloud_eng_setting", "detected_result_upload_rate", "7");
        assertEquals(7, JunkCloudConfig.getIntValue("junk_clean_cloud_eng_setting", "detected_result_upload_rate", 1));
        assertEquals(3, JunkCloudConfig.getIntValue("junk_clean_cloud_eng_setting", "not_in_the_config", 3));
    }

    @Test
    public void scanBigFileReportsTheBigFilesOnly() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File big = new File(root, "Movies/trip/big.mp4");
        File small = new File(root, "Download/small.txt");
        big.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(12L * 1024 * 1024);
        }
        write(small, 2048);
        List<String> found = new ArrayList<>();
        boolean[] finished = new boolean[1];
        cleaner.scanBigFile(new IBigFileCallback.Stub() {
            @Override public void onStartScan(int count) {}
            @Override public boolean onScanItem(String path, int count) { return false; }
            @Override public void onFindBigFileItem(String path, String name, boolean cleanable, String summary) {
                found.add(path);
            }
            @Override public void onScanFinish() { finished[0] = true; }
        });
        assertTrue(finished[0]);
        assertEquals(List.of(big.getPath()), found);
    }

    private static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
