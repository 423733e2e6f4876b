/*
 * Fetches versions.json from the update server into a file in the storage folder and parses it
 * with DnsCache. On success it tells UpdateController the check happened, dispatches the map on
 * MonitorManager's TYPE_SLOT_9, and then signals that the check is done. Any failure sends only
 * MSG_RETRY. forceCheck starts a new thread for each call.
 */
package com.fenmevex.security.update.download;

import com.fenmevex.security.monitor.MonitorManager;
import com.fenmevex.security.update.SecurityFileUtils;
import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.control.UpdateController;

import java.io.File;
import java.net.URL;

/**
 * Asks the update server for its version list and hands the list on TYPE_SLOT_9, where
 * DatabaseUpdateTask compares the data version; reports the check to UpdateController.
 */
public class NetReqManager {
    public static final String RESOURCE_SERVER_PROPERTY = "com.fenmevex.resource.server";
    private static final String VERSIONS_PATH = "versions.json";
    private static NetReqManager instance;

    public static synchronized NetReqManager getInstance() {
        if (instance == null) {
            instance = new NetReqManager();
        }
        return instance;
    }

    /** Runs the version check now, on its own thread. */
    public void forceCheck() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkVersions();
            }
        }, "versionCheck");
        thread.start();
    }

    private void checkVersions() {
        UpdateManager manager = UpdateManager.getInstance();
        String root = manager.getUrlRoot();
        // The response goes to baseDir + "versions_get" and is read back from there.
        String path = manager.getPath("versions_get");
        DnsCache versions = new DnsCache();
        // The conditions short-circuit in order: no server root, then a failed download, then
        // unparseable text. Each one sends MSG_RETRY, and nothing is dispatched.
        if (root == null || !fetch(root + VERSIONS_PATH, path)
                || !versions.parseResponse(SecurityFileUtils.readFileText(new File(path)))) {
            UpdateController.sendCode(UpdateController.MSG_RETRY);
            return;
        }
        // MSG_SET_CHECKED goes before the dispatch and MSG_CHECK_DONE after it returns, so the
        // done signal follows the hand-off of the map.
        UpdateController.sendCode(UpdateController.MSG_SET_CHECKED);
        MonitorManager.getInstance().dispatch(MonitorManager.TYPE_SLOT_9, versions.getVersionMap(), null);
        UpdateController.sendCode(UpdateController.MSG_CHECK_DONE);
    }

    private boolean fetch(String url, String path) {
        // A one-element array lets the anonymous listener store the end code. Only type 3 (end)
        // statuses are recorded.
        final int[] result = {0};
        new Downloader().startDownload(url, path, new DownloadTask.DownloadListener() {
            @Override
            public void onStatus(int type, int code, int downloaded, Object extra) {
                if (type == 3) {
                    result[0] = code;
                }
            }
        }, null);
        // Counts as success only if an end status of -1000 was recorded by the time startDownload
        // returned. With no end report, the value stays 0 and fetch returns false.
        return result[0] == -1000;
    }

    /** The host (and port) of the resource server to fall back on. */
    public String nextIp() {
        try {
            return new URL(System.getProperty(RESOURCE_SERVER_PROPERTY)).getAuthority();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
