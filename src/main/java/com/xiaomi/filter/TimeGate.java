/*
 * Limits how often filter updates start: checkAndUpdate starts a FilterUpdateThread only when no
 * update is flagged as running and enough time has passed. It records the start time both in
 * memory and in AppPreferences. waitIfUpdating lets callers block briefly on lock while the flag
 * is set. parseVersionCode turns the stored dotted filter-list version into a number.
 */
package com.xiaomi.filter;

import android.content.Context;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.xiaomi.settings.AppPreferences;

public class TimeGate {
    private static long lastCheckTime = 0;
    private static final long waitTimeoutMs = 5000;
    static byte[] lock = new byte[0];
    static volatile boolean updating = false;

    public static void prepare(Context context) {
    }

    public static synchronized void checkAndUpdate() {
        synchronized (TimeGate.class) {
            long now = System.currentTimeMillis();
            // Update at most once every 30 minutes
            if (!updating && now - getLastCheckTime() >= 1800000) {
                // e.g. with a last check at 1,000,000 ms, a call at 2,700,000 (a gap of 1,700,000)
                // does nothing, while one at 2,800,000 starts an update. The flag is set before
                // the thread starts, so a second call cannot launch another update.
                updating = true;
                lastCheckTime = now;
                storeLastCheckTime();
                new FilterUpdateThread().start();
            }
        }
    }

    public static synchronized void storeLastCheckTime() {
        synchronized (TimeGate.class) {
            AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext()).setFilterLastUpdateTime(lastCheckTime);
        }
    }

    public static void waitIfUpdating() {
        if (updating) {
            synchronized (lock) {
                try {
                    // Waits at most 5000 ms; a notify on lock ends the wait sooner, and an
                    // interrupt is printed and then ignored.
                    lock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized long getLastCheckTime() {
        long j;
        synchronized (TimeGate.class) {
            // 0 means the value has not been loaded yet, so the first call reads AppPreferences; a
            // stored 0 makes later calls read it again.
            if (lastCheckTime == 0) {
                lastCheckTime = AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext()).getFilterLastUpdateTime();
            }
            j = lastCheckTime;
        }
        return j;
    }

    public static long parseVersionCode(Context context) {
        long versionCode = 0;
        String version = AppPreferences.getInstance(context).getFilterListVersion(null);
        if (version == null) {
            // An absent stored version yields 0, and so does one that does not split into exactly
            // four dot-separated parts.
            return 0;
        }
        String[] sub = version.split("\\.");
        if (!(sub == null || 4 != sub.length)) {
            // Each of the first three parts is reduced mod 100 and the fourth mod 10000, so the
            // result has at most ten digits, which a long holds.
            versionCode = ((((Integer.valueOf(sub[0]).intValue() % 100) * 100) + (Integer.valueOf(sub[1]).intValue() % 100)) * 100) + (Integer.valueOf(sub[2]).intValue() % 100);
            versionCode = (versionCode * 10000) + (Integer.valueOf(sub[3]).intValue() % 10000);
        }
        return versionCode;
    }
}
