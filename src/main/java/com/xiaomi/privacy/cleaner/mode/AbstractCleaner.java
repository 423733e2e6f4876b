/*
 * Base for a cleaner of one kind of private data. Each instance is fixed to one CLEANER_TYPE at
 * construction and can be given a DatabaseWrapper and a listener. Subclasses supply scan and
 * clean, plus the Cleanable and CleanStatistics methods.
 */
package com.xiaomi.privacy.cleaner.mode;

import com.xiaomi.util.DatabaseWrapper;


public abstract class AbstractCleaner implements Cleanable, CleanStatistics {
    public enum CLEANER_TYPE {
        ALL,
        BROWSER_CLEANER,
        HISTORY_CLEANER,
        APP_DATA_CLEANER,
        FILE_CACHE_CLEANER,
        SMS_CLEANER,
        CALLLOG_CLEANER
    };
    /**
     * Stays null until setCleanerInfo is called, so subclasses that read it earlier see null.
     */
    protected DatabaseWrapper cleanerInfo = null;
    private CLEANER_TYPE cleanerType;
    public AbstractCleaner(CLEANER_TYPE cleanerType) {
        this.cleanerType = cleanerType;
    }

    /**
     * The field is public, so assigning it directly skips the onCleanerAttached callback.
     */
    public CleanerListener listener;
    /**
     * A non-null listener is told at once through onCleanerAttached; passing null just detaches
     * it.
     */
    public void setListener(CleanerListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onCleanerAttached(this);
        }
    }

    public CLEANER_TYPE getCleanerType() {
        return cleanerType;
    }

    public void setCleanerInfo(DatabaseWrapper cleanerInfo) {
        this.cleanerInfo = cleanerInfo;
    }

    /**
     * Size of what the cleaner found; a cleaner that does not size its items reports 0.
     */
    public int getTotalSize() {
        return 0;
    }

    protected abstract void scan();
    protected abstract void clean();

}
