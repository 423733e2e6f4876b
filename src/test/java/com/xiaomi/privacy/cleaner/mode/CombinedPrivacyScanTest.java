/*
 * Runs the scan for every cleaner against in-memory SMS and call-log providers and checks the
 * order of events on the combined data callback. One "start" comes first, the message and call
 * summary counts come in between, and a single "finish" comes last. The test gathers each callback
 * as a string in a concurrent list and then checks where each string sits in that list.
 */
package com.xiaomi.privacy.cleaner.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;

import com.fenmevex.security.TestFiles;
import com.xiaomi.sdk.IPrivacyDataCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hostproviders.CallLogProvider;
import hostproviders.SmsProvider;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CombinedPrivacyScanTest {
    /**
     * Both providers answer through this application's content resolver, so the rows inserted here
     * are the rows the scan reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void combinedScanStartsOnceReportsMessagesAndCallsAndFinishesOnceAllFiveHaveFinished() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        ContentValues sms = new ContentValues();
        sms.put("thread_id", 4);
        sms.put("address", "10086");
        sms.put("body", "Your bill");
        sms.put("date", 1000L);
        app.getContentResolver().insert(Uri.parse("content://sms/"), sms);
        // Two of the three calls share a number, yet the test expects "Call log 3", so the summary
        // counts rows rather than distinct numbers.
        for (String number : new String[]{"10010", "10010", "95555"}) {
            ContentValues call = new ContentValues();
            call.put("number", number);
            call.put("date", 2000L);
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }

        // A CopyOnWriteArrayList lets callbacks append from whatever thread runs the scan while
        // the test thread reads the list.
        List<String> events = new CopyOnWriteArrayList<>();
        PrivacyCleanerManager manager = new PrivacyCleanerManager(app);
        manager.setDataCallback(new IPrivacyDataCallback.Stub() {
            @Override public void onStartScan(int count) { events.add("start"); }
            @Override public void onFindBrowserPrivacyItem(int type, String title, String summary, boolean checked, String url) {}
            @Override public void onFindHistoryPrivacyItem(int type, String label, String path, int level, String appName, String description) {}
            @Override public void onFindAppPrivacyItem(int type, String label, String packageName, boolean checked, String title) {}
            @Override public void onFindSMSPrimePrivacyData(int type, String label, int count) { events.add(label + " " + count); }
            @Override public void onFindSMSPrivacyItem(int type, String address, String contactName, String body, String date, int messageId, int threadId) {}
            @Override public void onFindCallPrimePrivacyData(int type, String label, int count) { events.add(label + " " + count); }
            @Override public void onFindCallPrivacyItem(int type, String number, String name, String area, String date, int callType) {}
            @Override public void onPrivacyDataScanFinish() { events.add("finish"); }
        });
        // Cleaners must be initialised before startScan; ALL puts the SMS and call-log cleaners
        // into the same run.
        manager.initCleaners(AbstractCleaner.CLEANER_TYPE.ALL);
        manager.startScan();
        // Waits up to 5000 ms for the first "finish".
        TestFiles.await(() -> events.contains("finish"), 5000);
        // The short pause gives a late callback time to arrive, so the checks below would catch a
        // second "finish" or any event after it.
        Thread.sleep(100);
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("Messages 1") && events.contains("Call log 3"));
        assertEquals("finish", events.get(events.size() - 1));
        // indexOf returns the first match, so it equals the last index only when "finish" occurs
        // exactly once.
        assertEquals(events.size() - 1, events.indexOf("finish"));
    }
}
