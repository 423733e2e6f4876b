/*
 * Checks the cleaner's simple binder calls on a service bound before each test and reset after it:
 * init's locale, the two versions, the folder size sum and the network and auto-update switches.
 * Values go in through the binder and are read back either through the same binder or from the
 * AppPreferences and UpdateManager singletons that the service writes to.
 */
package com.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenmevex.security.update.UpdateManager;
import com.xiaomi.locale.LocaleInfo;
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
        // The interface version is fixed at 2.
        assertEquals(2, cleaner.getVersion());
        String dataVersion = cleaner.GetDataVersion();
        assertNotNull(dataVersion);
        // The data version the binder hands out must be the same one UpdateManager holds.
        assertEquals(UpdateManager.getInstance().getDataVersion(), dataVersion);
    }

    @Test
    public void pathCalcSizeAddsEveryFileBelowTheFolder() throws Exception {
        File root = tmp.newFolder("calc");
        write(new File(root, "a.bin"), 100);
        // Deeper than the two levels scanned at once, so the queued folders are walked too.
        write(new File(root, "d1/d2/d3/d4/b.bin"), 2048);
        write(new File(root, "d1/c.bin"), 7);
        // 100 + 2048 + 7 = 2155 bytes; the folders themselves add nothing to the sum.
        assertEquals(2155L, cleaner.pathCalcSize(root.getPath()));
        // A null path gives 0 rather than an exception.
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

    private static void write(File file, int size) throws IOException {
        // Creates the missing parent folders first, so nested paths such as d1/d2/d3/d4 can be
        // written in one call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds size zero bytes, so its length is exactly size.
            out.write(new byte[size]);
        }
    }
}
