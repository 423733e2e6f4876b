/*
 * Runs a ContentResolver query on a helper thread and waits only as long as a timeout and a stop
 * control allow. queryWithTimeout passes an empty list to QueryTask. It returns the list's first
 * cursor if the list has been filled by the time runWithTimeout returns, else null.
 */
package com.valvitia.junk.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import com.xiaomi.util.IProgressCtrl;

import java.util.ArrayList;
import java.util.List;

public class ResolverQueryRunner {
    ContentResolver resolver;

    public ResolverQueryRunner(ContentResolver resolver) {
        this.resolver = resolver;
    }

    private void runWithTimeout(Runnable runnable, IProgressCtrl ctrl, long defaultTimeout) {
        // With no control and no positive timeout, the task runs on the caller's thread and this
        // call blocks until the task finishes.
        if (ctrl == null && defaultTimeout <= 0) {
            runnable.run();
            return;
        }
        Thread run = new Thread(runnable, "ContentResolverHelper.runTask");
        run.start();
        // The timeout is rounded up to whole 100 ms polls: 250 ms gives 3, so waiting ends after
        // about 300 ms if the task is still running.
        long round100How = defaultTimeout / 100;
        if (defaultTimeout % 100 > 0) {
            round100How++;
        }
        // Poll every 100 ms until the task ends, is stopped, or the timeout runs out
        try {
            for (run.join(100); run.isAlive(); run.join(100)) {
                if (ctrl == null || !ctrl.isStop()) {
                    if (defaultTimeout > 0) {
                        round100How--;
                        if (round100How <= 0) {
                            // Returning does not interrupt the worker thread; it keeps running
                            // after the caller moves on.
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public Cursor queryWithTimeout(Uri uri, String[] toQuery, String selection, String[] args, String sortOrder, IProgressCtrl progressCtrl, long defaultTimeout) {
        if (this.resolver == null) {
            return null;
        }
        SystemClock.uptimeMillis();
        ArrayList<Cursor> temp = new ArrayList(1);
        runWithTimeout(new QueryTask(this, uri, toQuery, selection, args, sortOrder, temp, defaultTimeout), progressCtrl, defaultTimeout);
        if (!temp.isEmpty()) {
            return temp.get(0);
        }
        return null;
    }
}
