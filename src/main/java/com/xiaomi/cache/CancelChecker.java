/*
 * Adapts a TaskControl to IProgressCtrl, so isStop() reports its stopped state; the token must be
 * non-null.
 */
package com.xiaomi.cache;

import com.xiaomi.util.IProgressCtrl;

class CancelChecker implements IProgressCtrl {
    final RubbishFileScanTask owner;
    final TaskControl cancelToken;

    CancelChecker(RubbishFileScanTask owner, TaskControl cancelToken) {
        this.owner = owner;
        this.cancelToken = cancelToken;
    }

    @Override
    public boolean isStop() {
        return this.cancelToken.isStopped();
    }
}
