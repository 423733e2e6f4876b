/*
 * Adapts a TaskControl to IProgressCtrl so progress-checking code stops once the control reports
 * stopped; the monitor reference is only stored.
 */
package com.xiaomi.cache;

import com.xiaomi.util.IProgressCtrl;

class MonitorStopCheck implements IProgressCtrl {
    final SdCardCacheScanTask monitor;
    final TaskControl control;

    MonitorStopCheck(SdCardCacheScanTask monitor, TaskControl control) {
        this.monitor = monitor;
        this.control = control;
    }

    @Override
    public boolean isStop() {
        return this.control.isStopped();
    }
}
