/*
 * Tests CallLogCleaner against in-memory call log and contacts providers. Setup inserts three
 * calls: two from 10086 at times 1000 and 2000, and one from 13800138000 at 3000. It also inserts
 * a contact Alice whose number is written with spaces, then loads the contact cache. The scan must
 * report all three calls but group them into two numbers, newest first, with Alice's name matched
 * despite the spacing. Deleting the checked group must leave only the other number's call. Under
 * an en-rUS locale the scan finds nothing but still reports that it finished.
 */
package com.xiaomi.privacy.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.evnevo.cleaner.bean.CallLogGroup;
import com.xiaomi.callback.Callback;
import com.xiaomi.privacy.browser.ContactCache;
import com.xiaomi.privacy.scanitem.CallLogInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import hostproviders.CallLogProvider;
import hostproviders.ContactsProvider;

/**
 * The Chinese locale is the class default; the second test overrides it to show the scan reading
 * nothing outside China.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CallLogCleanerTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Both providers are registered before any row is written, so the inserts below go to them
        // through the resolver.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ProviderRows.call("10086", 1000L);
        ProviderRows.call("10086", 2000L);
        ProviderRows.call("13800138000", 3000L);
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Alice");
        contact.put("data1", "138 0013 8000");
        resolver.insert(Uri.parse("content://com.android.contacts/data/phones"), contact);
        // The contact cache is loaded after the contact row exists, so the scan can resolve the
        // 138 number to Alice.
        ContactCache.getInstance(RuntimeEnvironment.getApplication()).loadContacts();
    }

    @Test
    public void scanGroupsCallsByNumberAndCleaningACheckedNumberDeletesItsCalls() throws Exception {
        CallLogCleaner cleaner = new CallLogCleaner(RuntimeEnvironment.getApplication());
        FoundItems items = new FoundItems();
        cleaner.setListener(items);
        cleaner.scan();

        assertEquals(1, items.scanFinished);
        assertEquals(3, items.first(CallLogInfo.class).getCount());
        assertEquals(2, cleaner.getAllGroupCount());
        // Visible group 0 is the number whose latest call is newest (3000), so it is 13800138000
        // rather than 10086.
        CallLogGroup newest = cleaner.getVisibleGroup(0);
        assertEquals("13800138000", newest.getNumber());
        assertEquals("Alice", newest.getName());
        assertEquals(2, cleaner.getVisibleGroup(1).getCallCount());

        // Only the 10086 group is checked, so the cleaning pass should touch just its two calls.
        cleaner.getVisibleGroup(1).setChecked(true);
        int[] total = new int[1];
        CountDownLatch done = new CountDownLatch(1);
        // load carries out the deletion and reports through Callback. The latch waits for onFinish
        // because completion is signalled through that callback, not by load returning.
        cleaner.load(RuntimeEnvironment.getApplication(), new Callback() {
            @Override public void onStart(int n) { total[0] = n; }
            @Override public void onResult(String number, int count) {}
            @Override public void onResult(int id, int count) {}
            @Override public void onFinish() { done.countDown(); }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // onStart's count is 2, equal to the number of calls in the checked group.
        assertEquals(2, total[0]);
        Cursor left = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{"number"}, null, null, null);
        // One row left, with the unchecked number, shows that the deletion removed only the
        // checked group's calls.
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("13800138000", left.getString(0));
        left.close();
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideChinaTheScanReadsNoCallsButStillFinishes() {
        CallLogCleaner cleaner = new CallLogCleaner(RuntimeEnvironment.getApplication());
        FoundItems items = new FoundItems();
        cleaner.setListener(items);
        cleaner.scan();

        assertEquals(1, items.scanFinished);
        assertEquals(0, items.first(CallLogInfo.class).getCount());
        assertEquals(0, cleaner.getAllGroupCount());
    }
}
