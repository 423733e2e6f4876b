/*
 * Accumulates counters for cloud network queries in a RecordEntry and reports single failures. A
 * caller takes a start time from startTimer and passes each attempt's result through
 * collectErrors, which keeps failed results in a list. It finishes with recordResult, which adds
 * elapsed time and byte counts and hands the list to reportErrors. resetStats swaps in a fresh
 * entry, and errorType and enabled are copied into every failure report.
 */
package com.xiaomi.mecloud.core.base;

import android.os.SystemClock;
import android.util.Log;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.core.CacheControl;

import java.util.ArrayList;
import java.util.Iterator;

public class QueryStatisticsHelper {
    private static final String TAG = "NetQueryStatisticsHelper";
    private int errorType;
    private boolean enabled = false;
    /**
     * Volatile so that a reset on one thread is seen by others. Methods read it once into a local,
     * so a call already running keeps updating the old entry.
     */
    private volatile CacheControl.RecordEntry stats = new CacheControl.RecordEntry();

    public CacheControl.RecordEntry getStats() {
        return this.stats;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void resetStats() {
        this.stats = new CacheControl.RecordEntry();
    }

    /**
     * Counts one started query in intValue5 and returns the uptime reading that recordResult later
     * subtracts.
     */
    public long startTimer() {
        long now = SystemClock.uptimeMillis();
        this.stats.intValue5++;
        return now;
    }

    public void countRequest() {
        this.stats.intValue3++;
    }

    public void setErrorType(int type) {
        this.errorType = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList collectErrors(boolean checkEnable, int count, ThrottleUtils.Result result, ArrayList errors) {
        CacheControl.RecordEntry recordEntry = this.stats;
        // Codes -6 to -2 each bump their own short counter, and a -2 with HTTP 404 also bumps
        // shortValue6. Other codes change no short counter.
        switch (result.errorCode) {
            case -6:
                recordEntry.shortValue2++;
                break;
            case -5:
                recordEntry.shortValue1++;
                break;
            case -4:
                recordEntry.shortValue4++;
                break;
            case -3:
                recordEntry.shortValue3++;
                break;
            case -2:
                recordEntry.shortValue5++;
                if (result.responseCode == 404) {
                    recordEntry.shortValue6++;
                    break;
                }
                break;
        }
        // Every non-zero code counts in intValue7. Only with checkEnable is it also counted in
        // intValue2 and kept for reporting, in a list created on first use and returned for the
        // caller to pass back in.
        if (result.errorCode != 0) {
            recordEntry.intValue7++;
            if (checkEnable) {
                recordEntry.intValue2++;
                if (errors == null) {
                    errors = new ArrayList(3);
                }
                errors.add(result);
            }
        }
        return errors;
    }

    public void recordResult(CleanCloudHelper helper, boolean checkEnable, long start, int count, ArrayList errors, ThrottleUtils.Result result) {
        long now = SystemClock.uptimeMillis();
        CacheControl.RecordEntry entry = this.stats;
        // A null result also counts as a failure.
        if (result == null || result.errorCode != 0) {
            entry.intValue4++;
            if (checkEnable) {
                entry.intValue6++;
            }
        }
        entry.longValue += now - start;
        boolean success = result != null && result.errorCode == 0;
        // On success intValue8 grows by 320 plus count, and intValue1 by 144 plus the body size.
        // That size is result.size when it is neither 0 nor -1, otherwise the body length. With
        // count 50, size 0 and a 1000-byte body, that adds 370 and 1144.
        if (success) {
            entry.intValue8 = entry.intValue8 + 320 + count;
            entry.intValue1 += 144;
            byte[] bytes = result.body;
            if (bytes != null) {
                int length = result.size;
                if (length != 0 && length != -1) {
                    entry.intValue1 += length;
                } else {
                    entry.intValue1 += bytes.length;
                }
            }
        }
        reportErrors(helper, errors, count, success);
    }

    private void reportErrors(CleanCloudHelper helper, ArrayList errors, int count, boolean typeCheck) {
        // Reports nothing unless the helper exists, isSyncing is true and errors were collected.
        // Each stored error is reported with the final call's success flag.
        if (helper == null || !helper.isSyncing() || errors == null) {
            return;
        }
        Iterator it = errors.iterator();
        while (it.hasNext()) {
            ThrottleUtils.Result result = (ThrottleUtils.Result) it.next();
            reportError(helper, result, count, typeCheck);
        }
    }

    private void reportError(CleanCloudHelper helper, ThrottleUtils.Result result, int count, boolean success) {
        Log.e("NetQueryStatisticsHelper", "CleanCloud network query error, type:" + this.errorType + " ErrorCode:" + result.errorCode + " ResponseCode:" + result.responseCode);
        // networkType is 0 before CleanCloudDbManager.init. The error code is made positive, so -4
        // is sent as 4.
        int networkType = CleanCloudDbManager.getDbVersion();
        int errorCode = result.errorCode;
        if (errorCode < 0) {
            errorCode *= -1;
        }
        CacheControl.QueryReport qReport = new CacheControl.QueryReport();
        qReport.queryType = this.errorType;
        if (this.enabled) {
            qReport.isAbroad = true;
        } else {
            qReport.isAbroad = false;
        }
        if (success) {
            qReport.retrySuccess = true;
        } else {
            qReport.retrySuccess = false;
        }
        qReport.networkType = networkType;
        qReport.errorCode = errorCode;
        qReport.responseCode = result.responseCode;
        qReport.postSize = count;
        qReport.failedMsg = result.message;
        // The report is passed as a query string to helper.saveCredentials under a fixed key.
        helper.saveCredentials("xiaomi_cleancloud_queryfailed", qReport.toQueryString());
    }
}
