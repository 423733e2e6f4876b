/*
 * Checks the browser privacy scan against an in-memory system browser provider. The test installs
 * com.android.browser flagged as a system app and creates the provider under both browser
 * authorities. It adds one visited bookmarks row, one bookmarked row and one search. The scan must
 * report browsing history and search history for that package, for a total of 2. Running the
 * browser cleaner must then empty history while the bookmarks table keeps one row.
 */
package com.xiaomi.privacy.cleaner.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.fenmevex.security.TestFiles;
import com.xiaomi.privacy.cleaner.ProviderRows;
import com.xiaomi.sdk.IBrowserPrivacyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import hostproviders.BrowserProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebIconDatabase.class)
public class BrowserPrivacyScanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int count(String path) {
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://browser/" + path), null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void browserScanReportsVisitsAndSearchesOfTheSystemBrowserAndCleaningRemovesTheVisits() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = "com.android.browser";
        // The package is flagged FLAG_SYSTEM, and the scan is expected to report it as the system
        // browser.
        browser.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(browser);
        // The authority string lists two authorities separated by a semicolon, so the provider
        // answers for both browser and com.android.browser.
        Robolectric.buildContentProvider(BrowserProvider.class).create("browser;com.android.browser");
        // A visited (3 visits) but not bookmarked row.
        ProviderRows.browserRow("bookmarks", "url", "https://news.example/today", 3, 0);
        // A bookmarked row with no visits.
        ProviderRows.browserRow("bookmarks", "url", "https://mail.example/", 0, 1);
        ProviderRows.browserRow("searches", "search", "weather tomorrow", 0, 0);

        List<String> found = new ArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        PrivacyCleanerManager manager = new PrivacyCleanerManager(app);
        manager.setBrowserCallback(new IBrowserPrivacyCallback.Stub() {
            @Override public void onFindPrivacyDataItem(int type, String title, String summary, boolean checked, String url) {
                found.add(title + ": " + summary);
            }
            @Override public void onPrivacyDataScanFinish() { finished.countDown(); }
        });
        manager.initCleaners(AbstractCleaner.CLEANER_TYPE.BROWSER_CLEANER);
        manager.startScan();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals("[com.android.browser: Browsing history, com.android.browser: Search history in the browser]", found.toString());
        // The total is 2, one for browsing history and one for search history.
        assertEquals(2, manager.getTotalCount());

        manager.startCleaners(AbstractCleaner.CLEANER_TYPE.BROWSER_CLEANER);
        // Cleaning runs after startCleaners returns, so the test waits with TestFiles.await, limit
        // 5000, until history reads empty.
        TestFiles.await(() -> count("history") == 0, 5000);
        assertEquals(0, count("history"));
        // One of the two bookmarks rows is still there after cleaning.
        assertEquals(1, count("bookmarks"));
    }
}
