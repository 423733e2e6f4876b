/*
 * Runs cleaning jobs one after another on a single background thread. Each cleanItems call copies
 * its list and queues a job. The job cleans item by item and adds up the size of each item that
 * raised no exception. It then stamps the last clean time and posts the total to the callback on
 * the main looper. A failing item is logged and left out of the total, and the items after it
 * still run.
 */
package clean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.clean.model.ScanItem;
import app.util.CacheCleaner;
import manager.CleanManager;

/**
 * Deletes what the user chose, one item after another on a worker thread: app caches (type 4)
 * through the package manager, everything else by deleting its files. Records the clean time in
 * CleanManager (the bytes go there through JunkViewModel.reportAndClean), then tells the callback
 * on the main thread.
 */
public class CleanController {
    private static final String TAG = "CleanController";
    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static CleanController instance;

    private final Context context;
    /**
     * With one thread, jobs from separate calls never delete at the same time and run in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "CleanController"));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface CleanCallback {
        void onCleanFinished(long cleanedSize);
    }

    private CleanController(Context context) {
        // Holding the application context keeps the long-lived singleton from pinning whatever
        // Activity asked for it first.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls cannot build two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized CleanController getInstance(Context context) {
        if (instance == null) {
            instance = new CleanController(context);
        }
        return instance;
    }

    public void cleanItem(ScanItem item, CleanCallback callback) {
        cleanItems(Collections.singletonList(item), callback);
    }

    public void cleanItems(List<ScanItem> items, CleanCallback callback) {
        // The job works on its own copy, so changes the caller makes to its list after this call
        // do not reach the running clean.
        final List<ScanItem> toClean = new ArrayList<>(items);
        executor.execute(() -> {
            long cleaned = 0;
            for (ScanItem item : toClean) {
                try {
                    if (item.getItemType() == 4) {
                        CacheCleaner.clearCaches(context, item.getPackageName());
                    } else {
                        item.clean(context);
                    }
                    // Counted only after the clean returned; items of 100 and 200 bytes where the
                    // second throws report 100.
                    cleaned += item.getSize();
                } catch (Exception e) {
                    Log.e(TAG, "clean failed: " + item.getPath(), e);
                }
            }
            // Runs even when the list was empty or every item failed, so the clean time moves on
            // regardless.
            CleanManager.getInstance(context).edit().setLastCleanTime(System.currentTimeMillis()).apply();
            final long size = cleaned;
            if (callback != null) {
                // A null callback just skips the report; the clean itself has already happened.
                mainHandler.post(() -> callback.onCleanFinished(size));
            }
        });
    }
}
