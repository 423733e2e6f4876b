/*
 * Maps each CLEANER_TYPE constant's ordinal to a fixed case number from 1 to 6, so switch code can
 * branch on a stable number. The array is sized to the enum's current values, so any constant not
 * listed keeps the default 0.
 */
package com.xiaomi.privacy.cleaner.mode;

class CleanerTypeSwitchMap {
    static final int[] $SwitchMap$com$xiaomi$privacy$cleaner$mode$AbstractCleaner$CLEANER_TYPE = new int[AbstractCleaner.CLEANER_TYPE.values().length];

    static {
        // Each assignment is guarded on its own, so a constant missing at run time leaves its slot
        // at 0 and the other mappings still succeed. For example, if BROWSER_CLEANER has ordinal
        // 1, slot 1 holds 2.
        try {
            $SwitchMap$com$xiaomi$privacy$cleaner$mode$AbstractCleaner$CLEANER_TYPE[AbstractCleaner.CLEANER_TYPE.ALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$xiaomi$privacy$cleaner$mode$AbstractCleaner$CLEANER_TYPE[AbstractCleaner.CLEANER_TYPE.BROWSER_CLEANER.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$xiaomi$privacy$cleaner$mode$AbstractCleaner$CLEANER_TYPE[AbstractCleaner.CLEANER_TYPE.HISTORY_CLEANER.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$xiaomi$privacy$cleaner$mode$AbstractCleaner$CLEANER_TYPE[AbstractCleaner.CLEANER_TYPE.APP_DATA_CLEANER.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$xiaomi$privacy$cleaner$mode$AbstractCleaner$CLEANER_TYPE[AbstractCleaner.CLEANER_TYPE.SMS_CLEANER.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$xiaomi$privacy$cleaner$mode$AbstractCleaner$CLEANER_TYPE[AbstractCleaner.CLEANER_TYPE.CALLLOG_CLEANER.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
    }
}
