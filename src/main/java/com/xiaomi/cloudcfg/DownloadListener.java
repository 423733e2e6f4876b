/*
 * Listens to download status for VersionDownloadThread. Only a status whose what is 3 is logged,
 * and only when arg1 is also -1000 does it ask UpdateChecker to read the version file with the
 * thread's callback; every other status is ignored.
 */
package com.xiaomi.cloudcfg;

import com.fenmevex.security.update.download.DownloadTask;

class DownloadListener implements DownloadTask.DownloadListener {
    final VersionDownloadThread owner;

    DownloadListener(VersionDownloadThread owner) {
        this.owner = owner;
    }

    @Override
    public void onStatus(int what, int arg1, int arg2, Object obj) {
        if (what == 3) {
            this.owner.owner.log("type end download");
            if (arg1 == -1000) {
                this.owner.owner.readVersionFile(this.owner.callback);
            }
        }
    }
}
