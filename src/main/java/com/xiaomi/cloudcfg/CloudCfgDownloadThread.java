/*
 * Runs one config download on its own thread. It builds the request path from UpdateManager's cfg
 * path plus the common query parameters, then downloads and parses it against the URL root. The
 * parsed ConfigData goes to UpdateChecker.applyWakeConfig.
 */
package com.xiaomi.cloudcfg;

import com.fenmevex.security.update.ConfigData;
import com.fenmevex.security.update.FilePaths;
import com.fenmevex.security.update.UpdateManager;
import com.xiaomi.device.RequestUrlBuilder;

class CloudCfgDownloadThread extends Thread {
    final UpdateChecker.ResultCallback callback;
    final UpdateChecker owner;

    CloudCfgDownloadThread(UpdateChecker owner, UpdateChecker.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.owner.log("--- downloadSdkCloudCfgData start ----");
        FilePaths.FileInfo file = new FilePaths.FileInfo();
        file.init();
        file.fileName = UpdateManager.getInstance().getCfgPath();
        file.fileName += RequestUrlBuilder.buildCommonParams();
        ConfigData dataVersionIni = this.owner.downloadAndParse(UpdateManager.getInstance().getUrlRoot(), file);
        this.owner.log("--- downloadSdkCloudCfgData end ----");
        // A failed download or parse returns here, so neither applyWakeConfig nor the callback
        // runs.
        if (dataVersionIni == null) {
            this.owner.log("--- dataVersionIni == null ---");
            return;
        }
        this.owner.applyWakeConfig(dataVersionIni);
        if (this.callback != null) {
            // The callback only learns that the work finished; the value it receives is always
            // null.
            this.callback.onResult(null);
        }
    }
}
