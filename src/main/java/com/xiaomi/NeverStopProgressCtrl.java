/*
 * Progress control whose isStop always returns false, so any scan given it runs to completion.
 */
package com.xiaomi;

import com.xiaomi.util.IProgressCtrl;

class NeverStopProgressCtrl implements IProgressCtrl {
    final CleanService.KSCleanerImp cleaner;

    NeverStopProgressCtrl(CleanService.KSCleanerImp owner) {
        this.cleaner = owner;
    }

    @Override // com.xiaomi.util.IProgressCtrl
    public boolean isStop() {
        return false;
    }
}
