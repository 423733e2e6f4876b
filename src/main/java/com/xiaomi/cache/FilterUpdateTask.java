/*
 * A scan task that blocks in TimeGate.waitIfUpdating, then reports success without consulting the
 * control it receives.
 */
package com.xiaomi.cache;

import com.xiaomi.filter.TimeGate;

public class FilterUpdateTask extends ScanTask.BaseScanTask {
    public static String NAME = "UpdateFilterListWaitTask";

    @Override
    public boolean run(TaskControl control) {
        TimeGate.waitIfUpdating();
        return true;
    }

    @Override
    public String getTag() {
        return NAME;
    }
}
