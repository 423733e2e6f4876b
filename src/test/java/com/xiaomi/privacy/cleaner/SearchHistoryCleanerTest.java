/*
 * Checks that SearchHistoryCleaner finds an installed app's recent-search suggestions and clears
 * them. The test installs a notes package with a suggestions provider and stores two queries in
 * it. It then writes a pathcleane.db rules database whose searchhistory table links the provider's
 * authority to the package. The cleaner is given the opened rules and scans; the first history
 * item it finds must point at the authority. After clean, the test polls the provider until no
 * suggestions remain.
 */
package com.xiaomi.privacy.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.xiaomi.privacy.scanitem.PriHistoryItem;
import com.xiaomi.util.DatabaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProviderListingPackageManager.class)
public class SearchHistoryCleanerTest {
    /**
     * Shared with ProviderRows, which installs and fills the provider under this authority.
     */
    static final String AUTHORITY = "com.example.notes.suggest";

    /** An installed app's recent-search provider, as such an app declares it. */
    public static class NotesSuggestions extends SearchRecentSuggestionsProvider {
        public NotesSuggestions() {
            // Set in the constructor so the authority and query mode are in place before the
            // provider is created and receives inserts.
            setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
        }
    }

    @Test
    public void scanFindsAnAppsSearchSuggestionsAndCleaningClearsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderRows.installNotes();
        Uri suggestions = Uri.parse("content://" + AUTHORITY + "/suggestions");
        for (String query : new String[]{"flights", "hotels"}) {
            ProviderRows.suggestion(query);
        }

        // The rules database is created in the app's files directory and filled before
        // DatabaseWrapper opens it.
        File rules = new File(app.getFilesDir(), "pathcleane.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(rules, null);
        db.execSQL("CREATE TABLE searchhistory (authority TEXT, useless TEXT, _id INTEGER, pkgname TEXT)");
        // The single rule links AUTHORITY to com.example.notes, with _id 7 and useless left NULL.
        db.execSQL("INSERT INTO searchhistory VALUES (?, NULL, 7, 'com.example.notes')", new Object[]{AUTHORITY});
        db.close();
        DatabaseWrapper rulesDb = new DatabaseWrapper();
        rulesDb.open(rules.getPath());

        SearchHistoryCleaner cleaner = new SearchHistoryCleaner(app);
        FoundItems items = new FoundItems();
        cleaner.setListener(items);
        // The rules must be set before scan, because the scan finds the app's search history
        // through them.
        cleaner.setCleanerInfo(rulesDb);
        cleaner.scan();

        PriHistoryItem item = items.first(PriHistoryItem.class);
        assertEquals(1, items.scanFinished);
        assertEquals(AUTHORITY, item.getPath());
        assertEquals(2, item.getRank());
        assertEquals(2, item.getLevel());

        cleaner.clean();
        // The cleaned report must be the same item the scan found.
        assertEquals(item, items.cleaned.get(0));
        // Clearing the suggestions is not done when clean returns, so the test polls every 20 ms
        // for up to 5 s until the provider is empty.
        long end = System.currentTimeMillis() + 5000;
        int left;
        do {
            Thread.sleep(20);
            Cursor cursor = app.getContentResolver().query(suggestions, null, null, null, null);
            left = cursor.getCount();
            cursor.close();
        } while (left > 0 && System.currentTimeMillis() < end);
        assertEquals(0, left);
        rulesDb.close();
    }
}
