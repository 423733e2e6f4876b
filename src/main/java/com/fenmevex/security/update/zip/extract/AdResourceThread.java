/*
 * Worker thread that runs one index download for AdResourceDownloader. It creates the shared
 * parser if needed, appends the request parameters from RequestUrlBuilder to fullUrl, and
 * downloads into cacheFile with status reported to the singleton instance.
 */
package com.fenmevex.security.update.zip.extract;

import com.fenmevex.security.update.download.Downloader;
import com.xiaomi.device.RequestUrlBuilder;

class AdResourceThread extends Thread {
    final AdResourceDownloader adDownloader;

    AdResourceThread(AdResourceDownloader adDownloader) {
        this.adDownloader = adDownloader;
    }

    @Override
    public void run() {
        try {
            // The parser is created on this thread before the download starts, so it exists when
            // parseDownloadedFile runs.
            if (adDownloader.parser == null) {
                adDownloader.parser = new ZipItemParser();
            }
            ZipLog
                    .getInstance().logToConsole(
                            "GetAdResource, begin, url = " + adDownloader.fullUrl
                                    + " path = " + adDownloader.cacheFile);
            Downloader downloader = new Downloader();
            String url = adDownloader.fullUrl + RequestUrlBuilder.plainUrl();
            ZipLog.getInstance().logToConsole("GetAdResource, begin, url = " + url);
            // Status goes to the static instance rather than the captured reference; when the
            // object was built through getInstance, both are the same.
            downloader.startDownload(url, adDownloader.cacheFile,
                    AdResourceDownloader.instance, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
