/*
 * Runs in the background and downloads the versions file from the checker's versionUrl into its
 * versionFilePath. It passes the thread to a DownloadListener and holds the ResultCallback for it.
 */
package com.xiaomi.cloudcfg;

import com.fenmevex.security.update.download.Downloader;
import com.xiaomi.device.RequestUrlBuilder;
import com.xiaomi.util.helper.network.NetworkUtils;

/**
 * 云控版本信息下载更新
 */
class VersionDownloadThread extends Thread {
    final UpdateChecker.ResultCallback callback;
    final UpdateChecker owner;

    VersionDownloadThread(UpdateChecker checker, UpdateChecker.ResultCallback resultCallback) {
        owner = checker;
        this.callback = resultCallback;
    }

    @Override
    public void run() {
        // With no usable network the thread ends without downloading and without calling the
        // callback.
        if (!NetworkUtils.hasAvailableNetwork(this.owner.context)) {
            return;
        }
        Downloader dl = new Downloader();
        // Request parameters from RequestUrlBuilder are appended to the base version URL.
        String url = this.owner.versionUrl + RequestUrlBuilder.plainUrl();

        dl.startDownload(url, this.owner.versionFilePath,
                new DownloadListener(this), null);
    }


}
