/*
 * Downloads each listed zip item into its own file under a zipfiles directory in update storage.
 * An item is downloaded only when its version ranks above the one ZipManager has stored for its
 * id. Each download runs through a ZipUpdater given the item's md5, with a ZipDownloadListener
 * that records the new version on success or clears allSucceeded on failure. downloadItems resets
 * that flag for each batch and returns it.
 */
package com.fenmevex.security.update.zip.extract;

import android.content.Context;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.VersionUtils;
import com.fenmevex.security.update.download.ZipUpdater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ZipItemsDownloader {
    private static ZipItemsDownloader instance = null;

    private Context context = null;
    private String zipDir = null;
    /**
     * Shared with every listener of the current batch; true means no failure has been reported
     * yet.
     */
    boolean allSucceeded = true;

    private ZipItemsDownloader() {
        context = XiaomiSecurityApplication.getInstance().getApplicationContext();

        zipDir = UpdateManager.getInstance().getStoragePath(null) + "zipfiles"
                + File.separator;

        File f = new File(zipDir);
        // mkdirs returns false when the directory already exists, so every start after the first
        // logs the failure message.
        if (f.mkdirs()) {
            ZipLog.getInstance().logToConsole(" mkdir success " + zipDir);
        } else {
            ZipLog.getInstance().logToConsole(" mkdir failure " + zipDir);
        }
    }

    public static synchronized ZipItemsDownloader getInstance() {
        if (instance == null) {
            instance = new ZipItemsDownloader();
        }

        return instance;
    }

    public boolean downloadItems(ArrayList<ZipItemParser.ZipItem> items) {
        allSucceeded = true;
        for (ZipItemParser.ZipItem item : items) {
            item.logItem();

            final String surl = item.url;
            // The id becomes a file name, so the path is checked to stay under zipDir before it is
            // used.
            String spath = zipDir + item.id;

            // Example: an id of ../x resolves to a path outside zipDir and is skipped, while the
            // rest of the batch continues.
            if (!isInsideZipDir(spath)) {
                ZipLog.getInstance().logToConsole(
                        " ZipItemsDownload invalid item id " + item.id);
                continue;
            }

            String oldv = ZipManager.getInstance().getVersion(item.id);
            String newv = item.version;

            // Only a positive result starts a download; equal or lower versions are just logged.
            int nResult = VersionUtils.compareVersion(newv, oldv);

            if (nResult > 0) {
                ZipLog
                        .getInstance().logToConsole(
                                " oldv = " + oldv + " newv = " + newv);

                // ZipManager removes the stored file for this id before the new download is
                // started.
                ZipManager.getInstance().deleteZipFile(item.id);

                ZipUpdater u = new ZipUpdater(item.md5);

                ZipLog.getInstance().logToConsole(
                        " ZipItemsDownload can download  " + item.id);
                ZipLog.getInstance().logToConsole("surl=" + surl);
                u.startDownload(surl, spath, new ZipDownloadListener(this, item, spath), null);
            } else {

                ZipLog
                        .getInstance().logToConsole(
                                " oldv = " + oldv + " newv = " + newv);
            }

        }

        return allSucceeded;

    }

    private boolean isInsideZipDir(String spath) {
        try {
            // The trailing separator keeps a sibling directory such as zipfiles2 from matching the
            // prefix; any I/O error counts as outside.
            String base = new File(zipDir).getCanonicalPath() + File.separator;
            return new File(spath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Logs whether spath exists and, if it is a directory, each entry inside it.
     */
    private void checkUnzipDir(String spath) {
        ZipLog.getInstance().logToConsole(" spath = " + spath);

        File file = new File(spath);
        if (file.exists()) {
            ZipLog.getInstance().logToConsole(
                    " spath = " + spath + " is exist");
        }
        if (file.isDirectory()) {
            ZipLog.getInstance().logToConsole(
                    " spath = " + spath + "is directly");
            File[] fs = file.listFiles();
            for (File f : fs) {
                ZipLog.getInstance().logToConsole(
                        "unziped file " + f.getPath());
            }
        }
    }

}
