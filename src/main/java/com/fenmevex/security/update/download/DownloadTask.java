/*
 * Base class for a single download: subclasses implement startDownload and fill the shared fields,
 * while cancel only raises a flag that they can poll through isCancelled.
 */
package com.fenmevex.security.update.download;

/**
 * One download of a URL to a local file, reporting to a DownloadListener: type 1 start,
 * 2 progress, 3 end; result -1000 success, -1002 cancelled, -1004 bad zip, -1006 write error,
 * -1009 MD5 mismatch, -1010 HTTP error, -1011 unknown host, 1017/1018 other failures.
 */
public abstract class DownloadTask {
    protected String md5;
    protected String localPath;
    protected String url;
    protected DownloadListener listener;
    protected int downloadedBytes;
    /**
     * Volatile so that a cancel from another thread is seen at the downloader's next check. The
     * flag is never reset, so every later check also reports cancelled.
     */
    private volatile boolean cancelled;

    public abstract void startDownload(String url, String localPath, DownloadListener listener, Object extra);

    public String getLocalPath() {
        return localPath;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public interface DownloadListener {
        void onStatus(int type, int result, int downloaded, Object extra);
    }
}
