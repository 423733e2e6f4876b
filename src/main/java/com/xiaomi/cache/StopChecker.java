/*
 * Adapts an optional TaskControl to IProgressCtrl; with a null token isStop() returns false
 * instead of failing.
 */
package com.xiaomi.cache;

import com.xiaomi.util.IProgressCtrl;

class StopChecker implements IProgressCtrl {
    final TaskControl cancelToken;
    final RubbishFileScanTask owner;

    StopChecker(RubbishFileScanTask owner, TaskControl cancelToken) {
        this.owner = owner;
        this.cancelToken = cancelToken;
    }

    @Override
    public boolean isStop() {
        return this.cancelToken != null && this.cancelToken.isStopped();
    }
}
