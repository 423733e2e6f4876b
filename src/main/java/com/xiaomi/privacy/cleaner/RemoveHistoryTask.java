/*
 * Runs one history deletion on whatever thread executes it, passing the item back to its cleaner's
 * deleteHistory.
 */
package com.xiaomi.privacy.cleaner;

import android.os.Looper;

import com.xiaomi.privacy.scanitem.PriHistoryItem;

class RemoveHistoryTask implements Runnable {
    final PriHistoryItem item;
    final SearchHistoryCleaner cleaner;

    RemoveHistoryTask(SearchHistoryCleaner cleaner, PriHistoryItem item) {
        this.cleaner = cleaner;
        this.item = item;
    }

    @Override
    public void run() {
        // Gives this fresh worker thread its own Looper; Looper.prepare throws if the thread
        // already has one, so each task needs a new thread.
        Looper.prepare();
        cleaner.deleteHistory(item);
    }
}
