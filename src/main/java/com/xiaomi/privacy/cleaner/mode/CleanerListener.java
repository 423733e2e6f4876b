/*
 * Callbacks for a cleaner's progress, each tagged with its CLEANER_TYPE: start, scan end, finish
 * or error, and each privacy item found or cleaned.
 */
package com.xiaomi.privacy.cleaner.mode;

import com.xiaomi.privacy.scanitem.BasePrivacyInfo;

public interface CleanerListener {
    public void onCleanStart(AbstractCleaner.CLEANER_TYPE type);
    public void onScanFinish(AbstractCleaner.CLEANER_TYPE type);
    public void onCleanFinish(AbstractCleaner.CLEANER_TYPE type);
    public void onCleanError(AbstractCleaner.CLEANER_TYPE type);
    public void onPrivacyItemCleaned(AbstractCleaner.CLEANER_TYPE type, BasePrivacyInfo privacy);
    public void onPrivacyItemFound(AbstractCleaner.CLEANER_TYPE type, BasePrivacyInfo privacy);
    /**
     * AbstractCleaner.setListener calls this with itself when a non-null listener is set.
     */
    public void onCleanerAttached(Cleanable cleaner);
}
