/*
 * Seeds two SMS threads and one contact, then scans with only the SMS cleaner. It checks the
 * per-message reports, how messages are grouped by thread, and that cleaning one marked thread
 * deletes only that thread's rows. The contact cache is loaded before the scan so the sender of
 * thread 2 can be matched to the contact. Callback results go into one-element arrays, a list and
 * latches, which the test reads once the latch is released.
 */
package com.xiaomi.privacy.cleaner.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evnevo.cleaner.bean.SmsGroup;
import com.xiaomi.callback.Callback;
import com.xiaomi.privacy.browser.ContactCache;
import com.xiaomi.privacy.cleaner.ProviderRows;
import com.xiaomi.privacy.cleaner.SmsCleaner;
import com.xiaomi.sdk.ISMSPrivacyCallback;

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

import hostproviders.ContactsProvider;
import hostproviders.SmsProvider;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SmsPrivacyScanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void smsScanReportsEachMessageOfItsThreadsAndCleaningACheckedThreadDeletesIt() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // Thread 1 holds two messages from the same sender. Thread 2 holds one message from a
        // number with a +86 prefix. The contact below stores that number without the prefix.
        ProviderRows.sms(1, "10086", "Your bill", 1000L);
        ProviderRows.sms(1, "10086", "Paid, thanks", 2000L);
        ProviderRows.sms(2, "+8613800138000", "See you at six", 3000L);
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Alice");
        contact.put("data1", "13800138000");
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), contact);

        // A one-element array gives the anonymous callback a slot it can write and the test can
        // read.
        int[] count = new int[1];
        List<String> found = new ArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        PrivacyCleanerManager manager = new PrivacyCleanerManager(app);
        manager.setSmsCallback(new ISMSPrivacyCallback.Stub() {
            // The test expects n to be 3, the number of messages, not the 2 threads.
            @Override public void onFindPrimePrivacyData(int type, String label, int n) { count[0] = n; }
            @Override public void onFindPrivacyItem(int type, String address, String contactName, String body,
                                                    String date, int messageId, int threadId) {
                found.add(threadId + " " + address + " " + body);
            }
            @Override public void onPrivacyDataScanFinish() { finished.countDown(); }
        });
        // Contacts are loaded before initCleaners and startScan, so the scan can resolve thread
        // 2's sender to a name.
        ContactCache.getInstance(app).loadContacts();
        manager.initCleaners(AbstractCleaner.CLEANER_TYPE.SMS_CLEANER);
        manager.startScan();
        assertTrue(finished.await(5, TimeUnit.SECONDS));

        assertEquals(3, count[0]);
        // Reports come newest first by date: 3000 (thread 2), then 2000 and 1000 (thread 1). The
        // address is reported as stored, with its +86 prefix.
        assertEquals("[2 +8613800138000 See you at six, 1 10086 Paid, thanks, 1 10086 Your bill]", found.toString());
        SmsCleaner sms = (SmsCleaner) manager.getCleaner(AbstractCleaner.CLEANER_TYPE.SMS_CLEANER);
        // Group 0 is thread 2. Its getBody yields the matched contact's display name even though
        // the stored number lacks the prefix.
        assertEquals("Alice", sms.getItemAt(0).getBody());
        // Group 1 is the two-message thread from the short-number sender.
        assertEquals("10086", sms.getItemAt(1).getAddress());

        SmsGroup bills = sms.getItemAt(1);
        // setRead(true) is the only change made to this group before startClean, and it is the
        // group that gets deleted.
        bills.setRead(true);
        int[] total = new int[1];
        CountDownLatch cleaned = new CountDownLatch(1);
        sms.startClean(app, true, new Callback() {
            @Override public void onStart(int n) { total[0] = n; }
            @Override public void onResult(String number, int n) {}
            @Override public void onResult(int id, int n) {}
            @Override public void onFinish() { cleaned.countDown(); }
        });
        assertTrue(cleaned.await(5, TimeUnit.SECONDS));
        // onStart reports 2, the messages in the marked thread.
        assertEquals(2, total[0]);
        Cursor left = app.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"thread_id"}, null, null, null);
        // One row survives, and its thread_id is 2, so the unmarked thread was left alone.
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(2, left.getInt(0));
        left.close();
    }
}
