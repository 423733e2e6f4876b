/*
 * Drives the six privacy scans of the bound cleaner against content providers and rule-database
 * rows made for each test, with zh-rCN resource qualifiers and shadows for the web icon database
 * and the provider-listing package manager. setUp prepares storage and the package cache before
 * binding the service. Each test seeds its providers or rules, starts one scan with a callback
 * stub that turns reports into strings in found, waits on the finished latch and checks the
 * strings. tearDown swaps in a new package cache and clears the wake config, so the next test
 * starts as in a new process.
 */
package com.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evnevo.cleaner.cache.TertiaryCache;
import com.fenmevex.security.update.SecurityFileUtils;
import com.xiaomi.cache.ServiceScansTest;
import com.xiaomi.privacy.cleaner.ProviderListingPackageManager;
import com.xiaomi.privacy.cleaner.ProviderRows;
import com.xiaomi.privacy.cleaner.mode.HostWebIconDatabase;
import com.xiaomi.sdk.IAppPrivacyCallback;
import com.xiaomi.sdk.IBrowserPrivacyCallback;
import com.xiaomi.sdk.ICallPrivacyCallback;
import com.xiaomi.sdk.IHistoryPrivacyCallback;
import com.xiaomi.sdk.IPrivacyDataCallback;
import com.xiaomi.sdk.ISMSPrivacyCallback;
import com.xiaomi.sdk.IXiaomiCleaner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import hostproviders.BrowserProvider;
import hostproviders.CallLogProvider;
import hostproviders.SmsProvider;

/** The six privacy scans through the bound CleanService, on provider rows and folders made for the test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = {HostWebIconDatabase.class, ProviderListingPackageManager.class})
public class CleanServicePrivacyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Scan callbacks may arrive on another thread; a copy-on-write list lets them append while the
    // test thread reads the list once the latch has opened.
    private final List<String> found = new CopyOnWriteArrayList<>();
    // Count 1: the first finish callback releases awaitFinish, and any later finish goes
    // unnoticed.
    private final CountDownLatch finished = new CountDownLatch(1);
    private IXiaomiCleaner cleaner;

    @Before
    public void setUp() throws Exception {
        ServiceScansTest.prepareStorage();
        // Storage and package cache are prepared first, so the service is created and bound only
        // after this test's root is in place.
        cleaner = BoundCleanService.bind();
    }

    @After
    public void tearDown() throws Exception {
        ServiceScansTest.newPackageCache();
        BoundCleanService.reset();
    }

    private void awaitFinish() throws InterruptedException {
        // Fails the test if no finish callback arrives within 10 seconds, rather than waiting
        // forever.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
    }

    // Builds only the PackageInfo with the given application flags; nothing is installed until the
    // caller passes it to installPackage, which lets a test set more fields first.
    private PackageInfo install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        return info;
    }

    /** A rule of the installed privacy database (pathcleane.db), as the data files would bring it. */
    private void rule(String sql, Object... args) throws Exception {
        // OPEN_READWRITE without the create flag needs the database file to exist already at
        // getPathCleaneDbPath; SQLiteDatabase throws if it does not.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SecurityFileUtils.getPathCleaneDbPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
        // Dropping the shared TertiaryCache handle makes the next scan open the file again and see
        // the row just written.
        ReflectionHelpers.setStaticField(TertiaryCache.class, "instance", null);
    }

    @Test
    public void browserScanReportsTheBrowsersHistoryAndSearches() throws Exception {
        // The browser package is installed as a system app, with FLAG_SYSTEM.
        shadowOf(app.getPackageManager()).installPackage(install("com.android.browser", ApplicationInfo.FLAG_SYSTEM));
        // Robolectric registers the provider under each authority in the semicolon-separated list,
        // so both names resolve to the same BrowserProvider.
        Robolectric.buildContentProvider(BrowserProvider.class).create("browser;com.android.browser");
        ContentValues visit = new ContentValues();
        visit.put("url", "https://news.example/today");
        visit.put("title", "News");
        visit.put("visits", 3);
        visit.put("bookmark", 0);
        // One visited page that is not a bookmark goes in through the resolver; browserRow then
        // adds one row to the searches table.
        app.getContentResolver().insert(Uri.parse("content://browser/bookmarks"), visit);
        ProviderRows.browserRow("searches", "search", "weather tomorrow", 0, 0);

        cleaner.scanBrowserPrivacyData(new IBrowserPrivacyCallback.Stub() {
            @Override public void onFindPrivacyDataItem(int type, String title, String summary, boolean checked, String url) {
                found.add(title + ": " + summary);
            }
            @Override public void onPrivacyDataScanFinish() { finished.countDown(); }
        });
        awaitFinish();
        // Comparing toString pins both the order and the text: first the history line, then the
        // search line, each titled with the browser package name.
        assertEquals("[com.android.browser: Browsing history, com.android.browser: Search history in the browser]", found.toString());
    }

    @Test
    public void historyScanReportsAnAppsSearchSuggestions() throws Exception {
        String authority = "com.example.notes.suggest";
        ProviderRows.installNotes();
        ProviderRows.suggestion("flights");
        // The rule row in searchhistory names the suggestion provider's authority and
        // com.example.notes; the assertion expects the scan to report the package name as the
        // label, not the suggestion text.
        rule("INSERT OR REPLACE INTO searchhistory VALUES (7, ?, NULL, 'com.example.notes')", authority);

        cleaner.scanHistoryPrivacyData(new IHistoryPrivacyCallback.Stub() {
            @Override public void onFindPrivacyItem(int type, String label, String path, int level, String appName, String description) {
                found.add(label);
            }
            @Override public void onPrivacyDataScanFinish() { finished.countDown(); }
        });
        awaitFinish();
        assertEquals("[com.example.notes]", found.toString());
    }

    @Test
    public void appDataScanReportsAnAppWhoseListedDataFolderExists() throws Exception {
        // A folder with a databases subfolder stands in as the app's data folder; the rule row
        // below lists '/databases', and that is the folder created here.
        File chat = new File(app.getCacheDir(), "chat");
        new File(chat, "databases").mkdirs();
        PackageInfo info = install("com.example.chat", 0);
        // dataDir is set before installPackage so that the installed package carries it.
        info.applicationInfo.dataDir = chat.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        rule("INSERT OR REPLACE INTO privacy_new VALUES (1, 'Chat history', 11, 1, '/databases', 1, 'com.example.chat')");

        cleaner.scanAppPrivacyData(new IAppPrivacyCallback.Stub() {
            @Override public void onFindPrivacyDataItem(int type, String label, String packageName, boolean checked, String title) {
                found.add(packageName + ": " + label);
            }
            @Override public void onPrivacyDataScanFinish() { finished.countDown(); }
        });
        awaitFinish();
        assertEquals("[com.example.chat: Chat history]", found.toString());
    }

    @Test
    public void smsScanReportsTheMessages() throws Exception {
        // Registers SmsProvider under the "sms" authority.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        ProviderRows.sms(1, "10086", "Your bill", 1000L);
        // Two messages in threads 1 and 2; contains is used, so the order of reports and any
        // summary lines added by onFindPrimePrivacyData do not matter.
        ProviderRows.sms(2, "95555", "Code 1234", 1000L);
        cleaner.scanSMSPrivacyData(new ISMSPrivacyCallback.Stub() {
            @Override public void onFindPrimePrivacyData(int type, String label, int count) { found.add(label + " " + count); }
            @Override public void onFindPrivacyItem(int type, String address, String contactName, String body,
                                                    String date, int messageId, int threadId) {
                found.add(threadId + " " + address + " " + body);
            }
            @Override public void onPrivacyDataScanFinish() { finished.countDown(); }
        });
        awaitFinish();
        assertTrue(found.toString(), found.contains("1 10086 Your bill") && found.contains("2 95555 Code 1234"));
    }

    @Test
    public void callScanReportsTheCallsByNumber() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        // Two calls from one number and one from another; the summary must count all three ("Call
        // log 3"), while the numbers are checked only with contains, so whether 10010 is reported
        // once or twice is left open.
        ProviderRows.call("10010", 2000L);
        ProviderRows.call("10010", 2000L);
        ProviderRows.call("95555", 2000L);
        cleaner.scanCallPrivacyData(new ICallPrivacyCallback.Stub() {
            @Override public void onFindPrimePrivacyData(int type, String label, int count) { found.add(label + " " + count); }
            @Override public void onFindPrivacyItem(int type, String number, String name, String area, String date, int callType) {
                found.add(number);
            }
            @Override public void onPrivacyDataScanFinish() { finished.countDown(); }
        });
        awaitFinish();
        assertTrue(found.toString(), found.contains("Call log 3") && found.contains("10010") && found.contains("95555"));
    }

    @Test
    public void combinedScanReportsMessagesAndCallsAndFinishes() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        ProviderRows.sms(4, "10086", "Your bill", 1000L);
        ProviderRows.call("10010", 2000L);
        // Only the two summary callbacks record anything, and nothing is seeded for the browser,
        // history or app parts, so found should hold "Messages 1" and "Call log 1"; the other
        // callbacks ignore what they are given.
        cleaner.scanPrivacyData(new IPrivacyDataCallback.Stub() {
            @Override public void onStartScan(int count) {}
            @Override public void onFindBrowserPrivacyItem(int type, String title, String summary, boolean checked, String url) {}
            @Override public void onFindHistoryPrivacyItem(int type, String label, String path, int level, String appName, String description) {}
            @Override public void onFindAppPrivacyItem(int type, String label, String packageName, boolean checked, String title) {}
            @Override public void onFindSMSPrimePrivacyData(int type, String label, int count) { found.add(label + " " + count); }
            @Override public void onFindSMSPrivacyItem(int type, String address, String contactName, String body, String date, int messageId, int threadId) {}
            @Override public void onFindCallPrimePrivacyData(int type, String label, int count) { found.add(label + " " + count); }
            @Override public void onFindCallPrivacyItem(int type, String number, String name, String area, String date, int callType) {}
            @Override public void onPrivacyDataScanFinish() { finished.countDown(); }
        });
        awaitFinish();
        assertTrue(found.toString(), found.contains("Messages 1") && found.contains("Call log 1"));
    }
}
