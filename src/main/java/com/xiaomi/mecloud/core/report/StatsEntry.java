/*
 * Holds public fields with no logic of their own. CacheLimitBase.applyStats adds five of them into
 * its running sums.
 */
package com.xiaomi.mecloud.core.report;

/**
 * One snapshot of a query queue's counters (BatchQueryLogic / AbstractQueryLogic.getStatistics).
 */
public class StatsEntry {
    public int type;
    public int errorCode;
    public int postSize;
    public int responseCode;
    public int retryCount;
    public int networkType;
    public boolean success;
    public long timeMillis;
}
