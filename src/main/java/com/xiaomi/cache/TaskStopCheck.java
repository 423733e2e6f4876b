/*
 * Forwards stop queries to TaskControl.isStopped, like the other stop checks, but treats a null
 * control as not stopped.
 */
package com.xiaomi.cache;

import com.xiaomi.util.IProgressCtrl;

class TaskStopCheck implements IProgressCtrl {
    final AdvFolderScanTask queue;
    final TaskControl control;

    TaskStopCheck(AdvFolderScanTask queue, TaskControl control) {
        this.queue = queue;
        this.control = control;
    }

    @Override
    public boolean isStop() {
        return this.control != null && this.control.isStopped();
    }
}
