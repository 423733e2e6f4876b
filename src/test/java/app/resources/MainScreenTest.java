/*
 * Drives MainActivity under Robolectric against a media provider registered for the "media"
 * authority. That provider lists one APK under Download, so every scan finds it. Most tests build
 * the activity and wait for the scan to finish, then check the list, dialogs, item menu, clean
 * result or permission flow. Scans and cleans finish on worker threads and reach the screen
 * through the main looper. For that reason idleUntil advances the looper and sleeps in turns,
 * while the back and permission tests idle it by hand.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cleaner.MainActivity;
import com.miui.cleaner.StartApp;
import com.miui.cleaner.ViewTexts;
import com.miui.cleaner.go.R;
import com.xiaomi.cache.ServiceScansTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import format.FileSizeFormatter;
import whitelist.WhiteListManager;

/** The main screen's jobs through MainActivity, the scan engines and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The media store's file rows that the APK scan reads. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; setUp clears and refills it so
         * each test sees only its own APK.
         */
        static final List<String> PATHS = new ArrayList<>();
        /** When set, queries wait for it, so that the scan stays running. */
        static CountDownLatch gate;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection, so the scanner's getString(0) gets the
            // path from this cursor too.
            MatrixCursor cursor = new MatrixCursor(projection);
            try {
                if (gate != null) {
                    // The wait is capped, so a latch that is never counted down delays the query
                    // by 10 s instead of hanging it.
                    gate.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            // Handles only a leading wildcard: "%.apk" becomes ".apk", and paths are matched by
            // ending, as the scanner's LIKE selection asks.
            String suffix = args[0].substring(1);
            for (String path : PATHS) {
                if (path.endsWith(suffix)) {
                    cursor.addRow(new Object[]{path});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File apk;

    @Before
    public void setUp() throws Exception {
        // Gives Environment.getExternalStorageDirectory a directory the test can create the APK
        // in.
        ShadowEnvironment.addExternalDir("sdcard");
        StartApp.host();
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        apk = new File(dir, "old-game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The 300,000 bytes are the size that the total, the category row and the clean button
            // are checked against.
            out.write(new byte[300_000]);
        }
        // Clears a latch a previous test may have left, so this test's scan is not held back.
        MediaProvider.gate = null;
        MediaProvider.PATHS.clear();
        MediaProvider.PATHS.add(apk.getPath());
        // Registered under "media", the MediaStore authority, so the scanner's query on the
        // external files URI lands here.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Runs the main looper until the condition holds (at most 10 s of the looper's time). */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms looper time; the 10 ms real sleep gives worker threads time
        // to post their results.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Fails the test when the condition never held within those rounds.
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> screen(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        ViewTexts.layout(root);
        return ViewTexts.texts(root, true);
    }

    private static MainActivity scanned() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The clean button becomes visible once the scan has finished.
        idleUntil(() -> activity.findViewById(R.id.button_clean).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Clicks the list row that shows the text. */
    private static void clickRow(MainActivity activity, String text) {
        // Laying out through screen first makes the RecyclerView bind its current rows, so
        // getChildAt sees them.
        screen(activity);
        RecyclerView list = activity.findViewById(R.id.items);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (ViewTexts.texts(row, true).contains(text)) {
                row.performClick();
                // Lets the work the click posted, such as expanding a category or opening a menu,
                // run before the caller checks the screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean resultShown(MainActivity activity) {
        // The result screen counts as shown once the fragment with this tag is in the fragment
        // manager.
        return activity.getSupportFragmentManager().findFragmentByTag("result_fragment") != null;
    }

    @Test
    public void scanListsTheJunkFoundWithTheTotalAndStopAsksFirst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stopping while the scan runs asks for confirmation first; the negative button dismisses
        // it and the scan goes on to its end.
        activity.findViewById(R.id.button_stop).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        idleUntil(() -> activity.findViewById(R.id.button_clean).getVisibility() == View.VISIBLE);
        List<String> text = screen(activity);
        assertTrue(text.contains(activity.getString(R.string.main_total_garbage)));
        // The big number shows 300 for the 300,000-byte total.
        assertEquals("300", ((TextView) activity.findViewById(R.id.number)).getText().toString());
        // The APK category's size is the text right after its header in the screen's text order.
        int row = text.indexOf(activity.getString(R.string.hints_apk_header_left));
        assertEquals(FileSizeFormatter.formatCompact(activity, 300_000), text.get(row + 1));
        assertEquals(activity.getString(R.string.mainbtn_text_quick_cleanup, FileSizeFormatter.formatSize(activity, 300_000)),
                ((TextView) activity.findViewById(R.id.button_clean)).getText().toString());
    }

    @Test
    public void scanThroughTheBoundServiceListsAppCacheLeftoverAndSystemCache() throws Exception {
        File root = ServiceScansTest.prepareStorage();
        ServiceScansTest.install(ServiceScansTest.CACHE_APP);
        ServiceScansTest.file(new File(root, "Android/data/" + ServiceScansTest.CACHE_APP + "/cache"), "a.tmp", 4096);
        ServiceScansTest.file(new File(root, "GoneAppMedia"), "media.bin", 4096);
        StorageStats stats = new StorageStats();
        // 3,000,000 bytes of system cache for the app, added to its 4,096-byte cache folder below.
        stats.cacheBytes = 3_000_000;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, ServiceScansTest.CACHE_APP, Process.myUserHandle(), stats);
        MainActivity activity = scanned();
        // Both categories are expanded so their child rows are on screen.
        clickRow(activity, activity.getString(R.string.hints_cache_header_left));
        clickRow(activity, activity.getString(R.string.hints_residual_header_left));
        List<String> text = screen(activity);
        // the app's row holds its cache folder (4096 bytes) and its system cache
        int app = text.indexOf(ServiceScansTest.CACHE_APP);
        // 3,000,000 system cache plus 4,096 folder bytes makes the 3,004,096 shown two texts after
        // the app's name.
        assertEquals(text.toString(), FileSizeFormatter.formatSize(activity, 3_004_096), text.get(app + 2));
        assertTrue(text.toString(), text.contains("Gone app media"));
        // opening the app's row, then closing its category, takes the app's row and its two rows away
        clickRow(activity, ServiceScansTest.CACHE_APP);
        // A one-element array so the anonymous observer can add to the count.
        int[] removed = {0};
        ((RecyclerView) activity.findViewById(R.id.items)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeRemoved(int start, int count) {
                        removed[0] += count;
                    }
                });
        clickRow(activity, activity.getString(R.string.hints_cache_header_left));
        assertEquals(3, removed[0]);
    }

    @Test
    public void cleanDeletesTheChosenFilesAndShowsTheResult() throws Exception {
        // 1000 blocks with 250 free and 250 available; at 4,096 bytes a block the result shows
        // 4,096,000 total and 1,024,000 free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        MainActivity activity = scanned();
        activity.findViewById(R.id.button_clean).performClick();
        // Waits for both the APK to be gone from disk and the result fragment to be added.
        idleUntil(() -> !apk.exists() && resultShown(activity));
        List<String> text = screen(activity);
        assertTrue(text.contains(activity.getString(R.string.clean_finish_size, FileSizeFormatter.formatSize(activity, 300_000))));
        assertTrue(text.contains(activity.getString(R.string.hints_scan_has_finish)));
        assertTrue(text.contains(activity.getString(R.string.hints_storage_free_size,
                FileSizeFormatter.format(activity, 1000L * 4096), FileSizeFormatter.format(activity, 250L * 4096))));
    }

    @Test
    public void itemMenuViewsOrCleansTheOneItem() throws Exception {
        MainActivity activity = scanned();
        // Expanding the APK category puts the file's own row on screen for the next click.
        clickRow(activity, activity.getString(R.string.hints_apk_header_left));
        clickRow(activity, "old-game.apk");
        AlertDialog menu = latestDialog();
        // The menu has three entries: clean at position 0, view at 1, whitelist at 2.
        assertEquals(3, menu.getListView().getCount());
        menu.getListView().performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, view.getAction());
        // The view entry opens the APK's parent folder, not the file itself.
        assertEquals(apk.getParent(), view.getData().toString());

        clickRow(activity, "old-game.apk");
        // The first entry cleans only this item and then leads to the result screen.
        latestDialog().getListView().performItemClick(null, 0, 0);
        idleUntil(() -> !apk.exists() && resultShown(activity));
    }

    @Test
    public void itemMenuAddsTheItemToTheWhiteList() throws Exception {
        MainActivity activity = scanned();
        clickRow(activity, activity.getString(R.string.hints_apk_header_left));
        clickRow(activity, "old-game.apk");
        latestDialog().getListView().performItemClick(null, 2, 3);
        assertEquals(activity.getString(R.string.toast_add_white_list_success), ShadowToast.getTextOfLatestToast());
        // Whitelisting the only item still leads to the result screen, and the file is kept on
        // disk.
        idleUntil(() -> resultShown(activity));
        assertTrue(apk.exists());
        assertTrue(WhiteListManager.getInstance(activity).isWhiteListed(apk.getPath()));
    }

    @Test
    public void backDuringTheScanAsksBeforeLeaving() throws Exception {
        // Holds the APK query so that the scan is still running when back is pressed.
        MediaProvider.gate = new CountDownLatch(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.onBackPressed();
        AlertDialog dialog = latestDialog();
        // Cancelling the dialog keeps the activity open.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Confirming leaves the screen and reports through the result intent that the clean was
        // cancelled.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isCleanCanceled", false));
        // Releases the held query so the scan's worker thread can return.
        MediaProvider.gate.countDown();
    }

    @Test
    public void missingStoragePermissionShowsTheGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With all-files access refused through app ops, the activity falls back to a runtime
        // permission request with code 100.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // An interrupted request gives empty results, which grant nothing.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertNotNull(latestDialog().findViewById(R.id.btn1));
        // Two denials, one for each requested permission, show the guide again; its second button
        // closes the activity with the APK untouched.
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog guide = latestDialog();
        assertNotNull(guide.findViewById(R.id.btn1));
        guide.findViewById(R.id.btn2).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(apk.exists());
    }
}
