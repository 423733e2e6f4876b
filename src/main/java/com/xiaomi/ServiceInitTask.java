/*
 * Runnable that, when run, calls startActiveCall on the CallActiveManager instance with the given
 * CleanService's application context.
 */
package com.xiaomi;

import com.xiaomi.callactive.CallActiveManager;

class ServiceInitTask implements Runnable {

     ServiceInitTask(CleanService service) {
         cleanService = service;
     }

    @Override
    public void run() {
        CallActiveManager.getInstance().startActiveCall(this.cleanService.getApplicationContext());
    }

    final CleanService cleanService;
}
