/*
 * Fetches a remote resource list on a background thread and acts on the result when the download
 * reports back through `onStatus`. On success it reads the cached response file, parses it as
 * JSON, and passes the parsed items to `ZipItemsDownloader`. If those items can't be queued, it
 * sets a flag to wait for Wi-Fi; otherwise it saves the request tag as the stored version. An
 * unknown-host failure triggers one retry against another server IP, no more than once every ten
 * minutes. The single instance holds shared state (`tag`, `fullUrl` and the last retry time)
 * across calls.
 */
package com.fenmevex.security.update.zip.extract;

import android.content.Context;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.download.DownloadTask;
import com.fenmevex.security.update.download.NetLog;
import com.fenmevex.security.update.download.NetReqManager;
import com.fenmevex.security.util.NetworkUtil;
import com.xiaomi.settings.AppPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AdResourceDownloader implements DownloadTask.DownloadListener {
    /**
     * Time in milliseconds of the last unknown-host retry; starting at 0 lets the first such
     * failure pass the ten-minute check.
     */
    private long lastRetryTime = 0;
    static AdResourceDownloader instance = null;

    private String baseUrl = System.getProperty(NetReqManager.RESOURCE_SERVER_PROPERTY, "https://www.resource-host.example");
    private String apiPath = "/api/GetRes";

    /**
     * Built from the default host; a retry replaces it with an IP-based URL, and every finished
     * download restores it.
     */
    String fullUrl = baseUrl + apiPath;
    private Context context = null;

    ZipItemParser parser = null;
    String cacheFile = null;

    /**
     * Argument of the last `startDownload`; reused by the retry and saved as the version after the
     * items are queued.
     */
    private String tag = null;

    private AdResourceDownloader() {
        context = XiaomiSecurityApplication.getInstance().getApplicationContext();

        cacheFile = UpdateManager.getInstance().getStoragePath(
                "downloadzipsdes");
    }

    private String buildUrl() {
        String prefix = "https://";
        String ip = NetReqManager.getInstance().nextIp();

        return prefix + ip + apiPath;
    }

    private void parseDownloadedFile() {
        ZipLog.getInstance().logToConsole("DownloadZipManager: download zip file success");

        // parse download file
        File file = new File(cacheFile);
        if (file.isFile() && file.exists()) {
            // do nothing
        } else {
            // A missing file is only logged here; the read below then throws, and the catch
            // handles it.
            ZipLog.getInstance().logToConsole("not exist " + cacheFile);
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuffer strBuffer = new StringBuffer();
            String line;

            // `readLine` drops line terminators, so the lines are joined into one string before
            // parsing.
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }

            String jsonStr = strBuffer.toString();

            ZipLog
                    .getInstance().logToConsole(
                            " dataParser of jsonStr " + jsonStr);

            // `setZipFileHaveWifiTaskWaiting(true)` runs only when parsing succeeds and
            // `downloadItems` returns false. `setZipFileVersion(tag)` runs only when
            // `downloadItems` succeeds and the tag is non-empty.
            if (parser.parse(jsonStr)) {
                if (!ZipItemsDownloader.getInstance().downloadItems(
                        parser.getItems())) {
                    AppPreferences.getInstance(context)
                            .setZipFileHaveWifiTaskWaiting(true);
                } else {
                    if (tag != null && tag.length() > 0) {
                        AppPreferences.getInstance(context).setZipFileVersion(
                                tag);
                    }

                }
            }

        } catch (Exception e) {
            // Read and parse errors are printed and swallowed, so the status callback returns
            // normally.
            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdResourceDownloader getInstance() {
        if (instance == null) {
            instance = new AdResourceDownloader();
        }

        return instance;
    }

    private void onDownloadFailure(int nType, int nResult, int arg3, Object info) {
        ZipLog.getInstance().logToConsole(
                "download failure");
        // -1011: unknown host; retry through another server at most every 10 minutes
        if (nType == 3 && nResult == -1011 && System.currentTimeMillis() - lastRetryTime > 10 * 60 * 1000 && tag != null) {
            lastRetryTime = System.currentTimeMillis();
            // Set before `startDownload` so that the new thread uses the alternate host.
            fullUrl = buildUrl();
            startDownload(tag);
            ZipLog.getInstance().logToConsole("DownloadZipManager " +
                    " download failure, because of unknow host");
        }
    }

    @Override
    public void onStatus(int nType, int nResult, int arg3, Object info) {
        String msg = "";
        try {
            // -1000: success
            if (nResult != -1000) {
                if ((info != null) && (info instanceof String)) {
                    msg = (String) info;
                }

                ZipLog
                        .getInstance().logToConsole(
                                "error msg = " + msg + " nType = " + nType);
            }

            if (nType == 1) {
                NetLog.getInstance().log("type begin download");

            } else if (nType == 3) {
                // Restored before branching, so a retry URL lasts for a single attempt.
                fullUrl = baseUrl + apiPath;
                ZipLog.getInstance().logToConsole(" downloadzipmananger type end download");
                if (nResult == -1000) {
                    parseDownloadedFile();
                } else {
                    onDownloadFailure(nType, nResult, arg3, info);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startDownload(String surl) {
        this.tag = surl;

        // When offline and `fullUrl` is set, it returns without starting the thread.
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (fullUrl != null) {
                return;
            }

        }

        Thread getAdResource = new AdResourceThread(this);

        getAdResource.setName("getAdresource");
        getAdResource.start();
    }
}
