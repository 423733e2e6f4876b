/*
 * Base for update jobs run as Runnables. Each task keeps a status, an error code and a volatile
 * pending flag, and it reports itself to MonitorManager slot 5 tagged with its task type. fetchUrl
 * streams a URL in 8 KB chunks to a ChunkHandler, then checks the byte count and, when one is
 * given, the MD5. needToUpdate gates an update on the app's version code and on a newer version
 * string in the server config. updateStatus is the call that both records a status and reports it.
 */
package com.fenmevex.security.update;

import android.text.TextUtils;

import com.fenmevex.security.AppInfo;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.monitor.MonitorManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Shared helpers/constants for update tasks.
 */
public abstract class BaseUpdateTask implements Runnable {
    /**
     * RESULT_OK and RESULT_NONE are both 0. That is the success value from fetchUrl and from
     * ChunkHandler, and also the start value of status and errorCode.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NONE = 0;
    /**
     * The status codes run 3001 to 3016. fetchUrl itself returns only 3003, 3009 and 3010.
     */
    public static final int STATUS_START = 3001;
    public static final int STATUS_NEW_VERSION = 3002;
    public static final int STATUS_EMPTY_URL = 3003;
    public static final int STATUS_NO_UPDATE = 3004;
    public static final int STATUS_RETRY = 3005;
    public static final int STATUS_PARSE_ERROR = 3006;
    public static final int STATUS_CHECK_FAILED = 3007;
    public static final int STATUS_CONNECT_ERROR = 3008;
    public static final int STATUS_VERIFY_FAILED = 3009;
    public static final int STATUS_DOWNLOAD_FAILED = 3010;
    public static final int STATUS_NO_SPACE = 3011;
    public static final int STATUS_INSTALL_FAILED = 3012;
    public static final int STATUS_ABORTED = 3013;
    public static final int STATUS_TIMEOUT = 3014;
    public static final int STATUS_CANCELLED = 3015;
    public static final int STATUS_DONE = 3016;
    public static final int STATE_IDLE = 0;
    /**
     * Several mode names share a number: MODE_WIFI_ONLY and MODE_SCHEDULED are 4, MODE_ONCE and
     * MODE_CHARGING are 5, and AUTO, PROMPT and QUIET equal 1, 2 and 3. A check written with one
     * name therefore also accepts its twin.
     */
    public static final int MODE_MANUAL = 1;
    public static final int MODE_NOTIFY = 2;
    public static final int MODE_SMART = 3;
    public static final int MODE_SCHEDULED = 4;
    public static final int MODE_CHARGING = 5;
    public static final int MODE_FORCE = 6;
    public static final int MODE_BACKGROUND = 8;
    public static final int MODE_SILENT = 7;
    public static final int MODE_WIFI_ONLY = 4;
    public static final int MODE_ONCE = 5;
    public static final int MODE_AUTO = MODE_MANUAL;
    public static final int MODE_PROMPT = MODE_NOTIFY;
    public static final int MODE_QUIET = MODE_SMART;
    /**
     * The same 50000 ms limit applies to both connecting and each read.
     */
    protected static final int TIMEOUT_MS = 50 * 1000;
    protected static final String CHARSET_UTF8 = "UTF-8";

    private int status = RESULT_OK;
    private int errorCode = RESULT_OK;
    /**
     * Volatile so that markPending called from another thread is seen by the running task at its
     * next isPending or consumeNewVersion.
     */
    private volatile boolean pending = false;
    private Integer taskType = STATE_IDLE;

    protected BaseUpdateTask(int switchData) {
        taskType = switchData;

    }

    /**
     * Accepts switch values 1, 2, 3, 7 and 8, and refuses 0, 4, 5 and 6.
     */
    public static boolean canDownload(int aUpdateSwitch) {
        return (aUpdateSwitch == MODE_NOTIFY || aUpdateSwitch == MODE_SMART
                || aUpdateSwitch == MODE_SILENT || aUpdateSwitch == MODE_BACKGROUND || aUpdateSwitch == MODE_MANUAL);
    }

    /**
     * if updateSwitch is one of MODE_NOTIFY, MODE_WIFI_ONLY, MODE_BACKGROUND,
     * MODE_AUTO or MODE_FORCE, then download virus data
     */
    public static boolean canUpdateData(int virusUpdateSwitch) {
        // Logs the value, then accepts 1, 2, 4, 6 and 8. So 3 and 7, which canDownload accepts,
        // are refused here, and 4 and 6 are accepted only here.
        UpdateLogger.getInstance().logDbUpdate(
                " canUpdateData updateSwitch = " + virusUpdateSwitch);
        return (virusUpdateSwitch == MODE_NOTIFY
                || virusUpdateSwitch == MODE_WIFI_ONLY
                || virusUpdateSwitch == MODE_BACKGROUND
                || virusUpdateSwitch == MODE_FORCE || virusUpdateSwitch == MODE_AUTO);
    }

    public boolean isPending() {
        return pending;
    }

    protected void clearPending() {
        pending = false;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    /**
     * The task itself is dispatched, so the receiver can read the current status and error code
     * through the public getters.
     */
    protected void reportStatus() {
        int slot = MonitorManager.TYPE_SLOT_5;
        MonitorManager.getInstance().dispatch(slot, taskType, this);
    }

    protected void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * When the pending flag is set, this records 3002 as the error code. The flag is left set;
     * only clearPending resets it.
     */
    protected boolean consumeNewVersion() {
        if (pending) {
            setErrorCode(STATUS_NEW_VERSION);
            return true;
        }
        return false;
    }

    /**
     * The status is set before reporting, so the dispatched task already carries the new value.
     */
    protected void updateStatus(int type) {
        setStatus(type);
        reportStatus();
    }

    public void markPending() {
        pending = true;
    }

    /**
     * A null or empty url returns 3003 without touching the network. Otherwise the url is fetched
     * exactly as given.
     */
    protected int download(FilePaths.FileInfo info, ChunkHandler handler) {
        if (TextUtils.isEmpty(info.url)) {
            return STATUS_EMPTY_URL;
        }
        return fetchUrl(info.url, info, handler);
    }

    /**
     * Returns 0 on success. It returns the handler's own non-zero code if the handler stops the
     * transfer, and 3009 when the MD5 differs. It returns 3010 for an HTTP status of 400 or more,
     * a length mismatch, or any exception, which covers a bad URL, a timeout or an I/O error.
     */
    protected int fetchUrl(String urlString, FilePaths.FileInfo info, ChunkHandler handler) {
        URL url = null;
        int result;
        InputStream is = null;
        try {
            UpdateLogger.getInstance().logDbUpdate("abc:" + urlString);

            url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT_MS);
            urlConnection.setReadTimeout(TIMEOUT_MS);
            // Caches are turned off so the bytes come from the server and not from a stored
            // response.
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // Connections that are not HTTP skip the response-code checks and go straight to
            // reading.
            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
                int response = httpURLConnection.getResponseCode();

                // Only a 302 is handled, once, by opening the Location URL. A missing Location
                // header makes new URL throw, which ends in 3010.
                if (response == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String redirectUrl = urlConnection.getHeaderField("Location");
                    url = new URL(redirectUrl);
                    urlConnection = url.openConnection();
                    urlConnection.connect();
                    response = httpURLConnection.getResponseCode();
                }

                // Any 4xx or 5xx code fails the download before the body is read.
                if (response >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    return STATUS_DOWNLOAD_FAILED;
                }
            }

            is = urlConnection.getInputStream();
            MessageDigest messageDigest = null;

            // The digest wraps the stream only when an expected MD5 exists. Because
            // DigestInputStream hashes bytes as they are read, the hash covers exactly what the
            // handler received.
            if (null != info.md5) {
                messageDigest = MessageDigest.getInstance("MD5");
                is = new DigestInputStream(is, messageDigest);
            }

            // The buffer is reused on each read, so a handler must finish with buf[0..size) before
            // returning.
            byte[] buf = new byte[8 * 1024];

            int size = 0;
            int count = 0;
            // The loop ends at end of stream (-1) or at a zero-length read. A non-zero handler
            // result returns at once, skipping the length and MD5 checks.
            while ((count = is.read(buf)) > 0) {
                result = handler.handleChunk(buf, count);
                if (result != RESULT_OK) {
                    return result;
                }
                size += count;
            }

            // A declared size of 0 means the length is not checked. Otherwise, for example, a
            // declared 1000 with 998 bytes received gives 3010.
            if (info.size != 0 && info.size != size) {
                return STATUS_DOWNLOAD_FAILED;
            }

            // toHex renders the digest, and the comparison ignores case, so an upper-case or
            // lower-case MD5 in the config both match. compareToIgnoreCase returns 0 on a match,
            // which is the value of RESULT_OK.
            if (messageDigest != null) {
                String myMD5 = StringUtils
                        .toHex(messageDigest.digest());
                if ((myMD5.compareToIgnoreCase(info.md5) != RESULT_OK)) {
                    return STATUS_VERIFY_FAILED;
                }
            }

        } catch (Exception e) {
            return STATUS_DOWNLOAD_FAILED;
        } finally {
            // The stream is closed on every path, early returns included, and errors while closing
            // are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return RESULT_OK;
    }

    protected int downloadWithSuffix(String baseUrl, FilePaths.FileInfo info, ChunkHandler handler) {
        // The suffix is appended directly, with no separator added, and a null suffix is appended
        // as the text "null".
        return fetchUrl(baseUrl + info.suffix, info, handler);
    }

    /**
     * The minimum app version comes from the [version] key "<type>_minvercode". A missing or
     * non-numeric value leaves -1, so this gate always passes. For example, a value of 120 with an
     * app version code of 110 returns false before versions are compared.
     */
    protected static boolean needToUpdate(ConfigData configData, String type, String curVersion) {
        int minversion = -1;

        String str = configData
                .getValue("version", type + "_minvercode");
        if (str != null) {
            try {
                minversion = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }

        int vercode = AppInfo.getVersionCode(XiaomiSecurityApplication.getInstance()
                .getApplicationContext());

        if (vercode < minversion) {
            UpdateLogger.getInstance().logDbUpdate(" needToUpdate return false");
            return false;
        }

        String updateVersion = configData
                .getValue("version", type);
        UpdateLogger.getInstance().logDbUpdate(
                "updateVersion=" + updateVersion + " curVersion=" + curVersion
                        + " fileId = " + type);

        // True only when the server's [version] entry for the type compares greater than
        // curVersion.
        return (VersionUtils.compareVersion(updateVersion, curVersion) > 0);
    }

    /**
     * Returning RESULT_OK continues the download. Any other value stops it and becomes fetchUrl's
     * return value.
     */
    protected interface ChunkHandler {
        int handleChunk(byte[] buf, int size);
    }
}
