/*
 * Answers IProgressCtrl stop queries by delegating to TaskControl.isStopped, which in
 * TaskControlImpl can block during a requested wait.
 */
package com.xiaomi.cache;

import com.xiaomi.util.IProgressCtrl;

class StopCheck implements IProgressCtrl {
    final AdvFolderScanTask queue;
    final TaskControl control;

    StopCheck(AdvFolderScanTask queue, TaskControl control) {
        this.queue = queue;
        this.control = control;
    }

    @Override
    public boolean isStop() {
        return this.control.isStopped();
    }
}
