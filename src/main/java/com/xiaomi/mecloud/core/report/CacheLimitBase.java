/*
 * Sums counters from StatsEntry snapshots and from updateCounts calls until applyTo writes them as
 * one key=value query string through the helper and zeroes them. The public limit goes into every
 * report and is never reset.
 */
package com.xiaomi.mecloud.core.report;

import com.xiaomi.mecloud.CleanCloudHelper;

/**
 * Adds up the statistics of one query queue and reports them through the clean-cloud helper.
 */
public class CacheLimitBase {
    public int limit;
    private int queries;
    private int items;
    private int requests;
    private int failures;
    private long timeMillis;
    private int errorCount;
    private int cachedCount;
    private int emptyCount;
    private int onlineCount;

    public void applyStats(StatsEntry stats) {
        // Each snapshot field goes into its own sum: type into queries, errorCode into timeMillis,
        // postSize into items and responseCode into requests.
        queries += stats.type;
        timeMillis += stats.errorCode;
        items += stats.postSize;
        requests += stats.responseCode;
        // failures grows by responseCode minus retryCount. Values of 5 and 2 add 3, and a larger
        // retryCount lowers the sum.
        failures += stats.responseCode - stats.retryCount;
    }

    public void updateCounts(int errors, int cached, int empty, int online) {
        errorCount += errors;
        cachedCount += cached;
        emptyCount += empty;
        onlineCount += online;
    }

    /** Reports the sums as a query string and starts counting again. */
    public void applyTo(CleanCloudHelper helper) {
        String query = "limit=" + limit + "&queries=" + queries + "&items=" + items + "&requests=" + requests
                + "&failures=" + failures + "&time=" + timeMillis + "&errors=" + errorCount + "&cached=" + cachedCount
                + "&empty=" + emptyCount + "&online=" + onlineCount;
        helper.saveCredentials("xiaomi_cleancloud_query", query);
        // The sums are zeroed only after the string is saved, so the report holds the old sums.
        queries = items = requests = failures = errorCount = cachedCount = emptyCount = onlineCount = 0;
        timeMillis = 0;
    }
}
