/*
 * Walks the white-list screen starting from the main screen. The test stores an ad path over a
 * filled debug-log folder and a large-file path, and checks that the scan's extra folders then
 * leave them out. It opens the screen through the settings icon and reads the first text of each
 * row. Unchecking the ad row must empty the ad entries and un-list the log file, while the large
 * file stays listed. The header must then show the removed hint, and the scan's extra folders must
 * find the log folder again.
 */
package com.miui.cleaner.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.cleaner.MainActivity;
import com.miui.cleaner.ViewTexts;
import com.miui.cleaner.go.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import whitelist.WhiteListManager;
import whitelist.WhitelistTestUtil;

@RunWith(RobolectricTestRunner.class)
public class WhiteListScreenTest {

    /**
     * With both annotations on one method, singletons are reset before and after every test, so
     * stored entries never carry over.
     */
    @Before
    @After
    public void reset() throws Exception {
        WhitelistTestUtil.resetSingletons();
    }

    @Test
    public void listsTheKeptEntriesAndUncheckingOneLetsTheNextScanFindIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String logs = WhitelistTestUtil.fillDebugLogFolder("trace.log", 4096);
        WhitelistManager store = WhitelistManager.getInstance(context);
        store.insertAdPath("Debug logs", logs);
        store.insertLargeFilePath("/sdcard/Movies/big.mkv");
        // While the ad entry keeps the log folder, the scan finds no extra folders.
        assertTrue(WhitelistTestUtil.scanExtraFolders(context).isEmpty());

        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_settings).performClick();
        // The click only records the intent under Robolectric; the intent is taken from the shadow
        // and used to build the screen.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WhiteListActivity.class.getName(), open.getComponent().getClassName());
        WhiteListActivity screen = Robolectric.buildActivity(WhiteListActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.white_list);
        // The list is laid out by hand so the RecyclerView creates its row views; before layout
        // its child count would be zero.
        ViewTexts.layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the first text of each row is read, which is the group title for header rows
            // and the label for item rows. The large file appears by file name only.
            rows.add(ViewTexts.texts(list.getChildAt(i), false).get(0));
        }
        assertEquals(Arrays.asList(screen.getString(R.string.white_list_group_ad), "Debug logs",
                screen.getString(R.string.white_list_group_large_file), "big.mkv"), rows);

        // Child 1 is the Debug logs row, right after the ad group's header.
        list.getChildAt(1).performClick();
        assertTrue(store.getAdEntries().isEmpty());
        assertFalse(WhiteListManager.getInstance(context).isWhiteListed(logs + "/trace.log"));
        assertTrue(WhiteListManager.getInstance(context).isWhiteListed("/sdcard/Movies/big.mkv"));
        // Laid out again so the rows reflect the removal before the header is read.
        ViewTexts.layout(list);
        assertTrue(ViewTexts.texts(list.getChildAt(0), false)
                .contains(screen.getString(R.string.white_list_header_hint_removed)));
        // Once no longer kept, the log folder comes first among the scan's extra folders.
        assertEquals(logs, WhitelistTestUtil.scanExtraFolders(context).get(0).getPath());
    }
}
