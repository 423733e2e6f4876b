/*
 * Counters a cleaner reports about a run: scanned, cleaned, failed, skipped and total items.
 */
package com.xiaomi.privacy.cleaner.mode;

public interface CleanStatistics {
    public int getScannedCount();
    public int getCleanedCount();
    public int getFailedCount();
    public int getTotalCount();
    public int getSkippedCount();
}
