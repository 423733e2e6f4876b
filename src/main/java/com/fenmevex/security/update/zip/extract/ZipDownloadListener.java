/*
 * Listens to one zip item download. On the end event it records the item's version in ZipManager
 * if the download succeeded; otherwise it clears the allSucceeded flag that downloadItems returns.
 * Other event types only log their errors.
 */
package com.fenmevex.security.update.zip.extract;

import com.fenmevex.security.update.download.DownloadTask;

class ZipDownloadListener implements DownloadTask.DownloadListener {
    final ZipItemsDownloader downloader;
    final ZipItemParser.ZipItem item;
    final String spath;

    ZipDownloadListener(ZipItemsDownloader downloader, ZipItemParser.ZipItem item, String spath) {
        this.downloader = downloader;
        this.item = item;
        this.spath = spath;
    }

    @Override
    public void onStatus(int nType, int nResult, int arg3, Object info) {
        String msg = "";

        // -1000: success
        if (nResult != -1000) {
            if ((info != null) && (info instanceof String)) {
                msg = (String) info;
            }

            ZipLog
                    .getInstance().logToConsole(
                            "error msg = " + msg + " nType = " + nType);
        }

        if (nType == 3) {
            ZipLog.getInstance().logToConsole("type end download");
            if (nResult == -1000) {
                ZipLog.getInstance().logToConsole("xxxx success " + item.id + " spath = " + spath);
                // The version is stored only after success, so a failed item still ranks as newer
                // and is offered again with the next index.
                ZipManager.getInstance().setVersion(item.id, item.version);
            } else {
                ZipLog.getInstance().logToConsole("aaa failure " + item.id);
                downloader.allSucceeded = false;
            }
        }
    }
}
