/*
 * Checks the whitelist store. Entries outlive a reset of the singletons, a kept folder matches
 * files below it regardless of case, and a large-file entry matches only its exact path. It also
 * checks folder labels and that an item whitelisted from a scan result drops out of the next scan.
 */
package whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.clean.model.ScanItem;

import com.miui.cleaner.go.R;
import com.miui.cleaner.whitelist.WhitelistManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    /**
     * Runs before and after every test, so singleton state never carries from one test into
     * another.
     */
    @Before
    @After
    public void reset() throws Exception {
        WhitelistTestUtil.resetSingletons();
    }

    @Test
    public void keptPathsOutliveTheProcessAndMatchWhatLiesBelowThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WhitelistManager store = WhitelistManager.getInstance(context);
        // Each insert returns a positive value on success.
        assertTrue(store.insertAdPath("ads", "/sdcard/Ads") > 0);
        assertTrue(store.insertCachePath("1", "/sdcard/Ads", "com.a", null, "cache") > 0);
        assertTrue(store.insertLargeFilePath("/sdcard/Movies/big.mkv") > 0);

        // A new instance after the reset must read back what was saved earlier.
        WhitelistTestUtil.resetSingletons();
        store = WhitelistManager.getInstance(context);
        // Three insertions show up here as two paths.
        assertEquals(2, store.getAllPaths().size());
        // Upper-case letters and a file below the kept folder still match.
        assertTrue(store.isInWhitelist("/SDCARD/ads/x.log"));
        assertTrue(store.isInWhitelist("/sdcard/Movies/big.mkv"));
        // The large-file entry matches only its own path, not a sibling file.
        assertFalse(store.isInWhitelist("/sdcard/Movies/other.mkv"));

        assertEquals(1, store.deleteLargeFilePath("/sdcard/Movies/big.mkv"));
        // The second delete finds nothing and returns 0.
        assertEquals(0, store.deleteLargeFilePath("/sdcard/Movies/big.mkv"));
        assertFalse(store.isInWhitelist("/sdcard/Movies/big.mkv"));
        assertEquals("cache", store.getCacheEntries().get(0).desc);

        // The folder stays kept while the cache table still holds it.
        assertEquals(1, store.deleteAdPath("/sdcard/Ads"));
        // After the ad row is deleted, a file below the folder still matches.
        assertTrue(store.isInWhitelist("/sdcard/Ads/x.log"));
    }

    @Test
    public void folderLabelsPreferTheNamedFolderOverTheSystemFolderAndIgnoreCase() throws Exception {
        // The storage root is read once per process; Robolectric gives each test another one.
        Field rootField = WhiteListConfig.class.getDeclaredField("storageRoot");
        rootField.setAccessible(true);
        String root = (String) rootField.get(null);
        // The gallery label wins over the label of its parent folder, whatever the case. A path
        // matching neither folder gets the storage label.
        assertEquals(R.string.deepclean_list_item_from_gallery,
                (int) WhiteListConfig.getDirLabel(root + "/miui/GALLERY/a.jpg"));
        assertEquals(R.string.deepclean_list_item_from_miui,
                (int) WhiteListConfig.getDirLabel(root + "/MIUI/other/a.jpg"));
        assertEquals(R.string.deepclean_list_item_from_sdcard,
                (int) WhiteListConfig.getDirLabel(root + "/Movies/a.mkv"));
    }

    @Test
    public void anItemAddedFromTheScanListIsKeptAndTheNextScanSkipsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The returned folder path equals the one scan result, so the scan reports the folder
        // rather than the file inside it.
        String logs = WhitelistTestUtil.fillDebugLogFolder("trace.log", 4096);
        List<ScanItem> found = WhitelistTestUtil.scanExtraFolders(context);
        assertEquals(1, found.size());
        assertEquals(logs, found.get(0).getPath());

        // The item added through WhiteListManager then shows up as an ad entry in
        // WhitelistManager, and it covers the file inside the folder.
        WhiteListManager.getInstance(context).add(found.get(0));
        assertTrue(WhiteListManager.getInstance(context).isWhiteListed(logs + "/trace.log"));
        assertEquals(logs, WhitelistManager.getInstance(context).getAdEntries().get(0).dirPath);
        // The next scan of the same folders returns nothing.
        assertTrue(WhitelistTestUtil.scanExtraFolders(context).isEmpty());
    }
}
