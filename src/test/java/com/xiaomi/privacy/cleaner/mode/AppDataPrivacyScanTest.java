/*
 * Checks the app-data privacy scan driven through PrivacyCleanerManager. Two packages are
 * installed with data directories under the cache dir, but only the chat app's directory has a
 * databases folder. The rules table lists /databases for both apps, and the scan must report only
 * the app whose listed folder exists. The scan runs twice with a notifyListeners call between, and
 * each run is awaited through a fresh latch.
 */
package com.xiaomi.privacy.cleaner.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.cache.ServiceScansTest;
import com.xiaomi.sdk.IAppPrivacyCallback;
import com.xiaomi.util.DatabaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppDataPrivacyScanTest {
    /**
     * Robolectric's application, taken when the test instance is built, supplies cache and files
     * directories and the manager's context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a PackageInfo whose dataDir points at the given folder, then hands it to
     * ServiceScansTest.install.
     */
    private void install(String packageName, File dataDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.dataDir = dataDir.getPath();
        ServiceScansTest.install(info);
    }

    @Test
    public void appDataScanReportsAnAppWhoseListedDataFolderExists() throws Exception {
        File chat = new File(app.getCacheDir(), "chat");
        // Only chat gets a databases subfolder; the notes directory is never created.
        new File(chat, "databases").mkdirs();
        install("com.example.chat", chat);
        install("com.example.notes", new File(app.getCacheDir(), "notes"));

        File rules = new File(app.getFilesDir(), "pathcleane.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(rules, null);
        db.execSQL("CREATE TABLE privacy_new (_id INTEGER, tips TEXT, srsid INTEGER, checktype INTEGER,"
                + " path TEXT, ispriority INTEGER, pkgname TEXT)");
        // Both rules use path /databases with checktype 1. Only chat's resolves to an existing
        // folder, so only "com.example.chat: Chat history" is expected.
        db.execSQL("INSERT INTO privacy_new VALUES (1, 'Chat history', 11, 1, '/databases', 1, 'com.example.chat')");
        db.execSQL("INSERT INTO privacy_new VALUES (2, 'Notes', 12, 1, '/databases', 1, 'com.example.notes')");
        db.close();
        DatabaseWrapper rulesDb = new DatabaseWrapper();
        rulesDb.open(rules.getPath());

        List<String> found = new ArrayList<>();
        // The latch sits in a one-element array so the anonymous callback always counts down
        // whichever latch is current. That lets the second scan get a fresh latch.
        CountDownLatch[] finished = {new CountDownLatch(1)};
        PrivacyCleanerManager manager = new PrivacyCleanerManager(app);
        manager.setAppCallback(new IAppPrivacyCallback.Stub() {
            @Override public void onFindPrivacyDataItem(int type, String label, String packageName, boolean checked, String title) {
                found.add(packageName + ": " + label);
            }
            @Override public void onPrivacyDataScanFinish() { finished[0].countDown(); }
        });
        manager.initCleaners(AbstractCleaner.CLEANER_TYPE.APP_DATA_CLEANER);
        // Rules are set on the APP_DATA cleaner after initCleaners has created it and before the
        // scan starts.
        manager.getCleaner(AbstractCleaner.CLEANER_TYPE.APP_DATA_CLEANER).setCleanerInfo(rulesDb);
        manager.startScan();
        assertTrue(finished[0].await(5, TimeUnit.SECONDS));
        assertEquals("[com.example.chat: Chat history]", found.toString());

        // After a stop, the next scan finds the data again.
        manager.notifyListeners();
        found.clear();
        // A fresh latch is needed because the first one is already at zero and would let the
        // second await pass at once.
        finished[0] = new CountDownLatch(1);
        manager.startScan();
        assertTrue(finished[0].await(5, TimeUnit.SECONDS));
        assertEquals("[com.example.chat: Chat history]", found.toString());
        rulesDb.close();
    }
}
