/*
 * Runs ContentResolver queries that a timeout or an IProgressCtrl stop request can abandon. query
 * wraps the call in a QueryTask, which puts any non-null cursor into a one-slot list.
 * runWithTimeout then either runs that task inline or runs it on its own thread while the caller
 * polls. query returns the cursor if the list holds one, and otherwise logs the elapsed time and
 * returns null.
 */
package com.xiaomi.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayList;

public class ContentQueryHelper {
    ContentResolver resolver;

    public ContentQueryHelper(ContentResolver res) {
        this.resolver = res;
    }

    // Runs the action on a worker thread and polls it every 100 ms until it ends, is stopped or the timeout runs out.
    private void runWithTimeout(final Runnable action, final IProgressCtrl ctrl, final long timeout) {
        // With no ctrl and a timeout of zero or less, the query runs on the calling thread and
        // can't be cut short.
        if (ctrl != null || timeout > 0L) {
            final Thread th = new Thread(action, "ContentResolverHelper.runTask");
            th.start();
            long t_cout = 0L;
            if (timeout > 0L) {
                // The timeout becomes a count of 100 ms polls, rounded up: 250 ms gives 2 plus 1
                // for the remainder, so up to 3 polls or about 300 ms.
                t_cout = timeout / 100L;
                long remain = timeout % 100L;
                if (remain > 0L) {
                    t_cout++;
                }
            }
            try {
                while (true) {
                    // join returns early if the thread finishes, so a fast query isn't held for a
                    // full 100 ms.
                    th.join(100L);
                    if (!th.isAlive()) {
                        break;
                    }
                    if (ctrl != null && ctrl.isStop()) {
                        break;
                    }
                    if (timeout > 0L) {
                        t_cout -= 1L;
                        if (t_cout <= 0) {
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt of the waiting thread ends the wait, and query then sees whatever
                // the list holds at that moment.
                e.printStackTrace();
            }
        } else {
            action.run();
        }
    }

    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final IProgressCtrl ctrl, final long timeout) {
        if (this.resolver == null) {
            return null;
        }
        long tS = SystemClock.uptimeMillis();
        ArrayList<Cursor> arr = new ArrayList<>(1);
        runWithTimeout(new QueryTask(this, uri, projection, selection, selectionArgs, sortOrder, arr, timeout), ctrl, timeout);
        // An empty list means the worker hadn't finished, was stopped, or got a null cursor from
        // the resolver; all three cases return null.
        if (!arr.isEmpty()) {
            return arr.get(0);
        }
        AppLogger.info("CRHpr", "query timeout or stop. useTime:" + (SystemClock.uptimeMillis() - tS) + " isstop:" + (ctrl != null ? ctrl.isStop() : false));
        return null;
    }

    /** Runs one resolver query and hands the cursor to the waiting caller through out. */
    static class QueryTask implements Runnable {
        private final ContentQueryHelper owner;
        private final Uri uri;
        private final String[] projection;
        private final String selection;
        private final String[] selectionArgs;
        private final String sortOrder;
        private final ArrayList<Cursor> out;
        private final long timeout;

        QueryTask(ContentQueryHelper owner, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ArrayList<Cursor> out, long timeout) {
            this.owner = owner;
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            this.out = out;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            Cursor cursor = owner.resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                synchronized (out) {
                    out.add(cursor);
                }
            }
        }
    }
}
