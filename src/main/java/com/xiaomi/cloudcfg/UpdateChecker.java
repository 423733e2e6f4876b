package com.xiaomi.cloudcfg;

import android.content.Context;
import android.text.TextUtils;

import com.fenmevex.security.update.ConfigData;
import com.fenmevex.security.update.DownloadCache;
import com.fenmevex.security.update.FilePaths.FileInfo;
import com.fenmevex.security.update.StringUtils;
import com.fenmevex.security.update.UpdateLogger;
import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.download.DnsCache;

import androidx.collection.ArrayMap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateChecker {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ABORTED = 1;
    public static final int RESULT_MISMATCH = 3;
    public static final int RESULT_MD5_LENGTH = 4;
    public static final int RESULT_EXPECTED_MD5 = 6;
    public static final int RESULT_CHECK_FAILED = 9;
    public static final int RESULT_FAILED = 10;
    private static final String NEW_DIR = "new";
    protected static final int TIMEOUT_MS = 50 * 1000;
    private final String PATH_VERSIONS = "/vendor/getversions.php";
    private final String PROXY_VERSIONS_URL = "vendor://proxy.sec.vendor.example/vendor/up/vendor/getversions.php";
    private static final String CLOUD_CONFIG_KEY = "SDKCloudConfig";
    private static final String DATABASE_KEY = "upDatabase";
    final Context context;
    String versionUrl;
    String versionFilePath;

    public UpdateChecker(Context context) {
        this.context = context;
        this.versionFilePath = UpdateManager.getInstance().getPath("versions_get");
        this.versionUrl = PROXY_VERSIONS_URL;
    }

    final void log(String msg) {
        // logging is disabled
    }

    /**
     * 读取下载的版本号文件
     */
    final void readVersionFile(ResultCallback callback) {
        File versionFile = new File(versionFilePath);
        if (!(versionFile.isFile() && versionFile.exists())) {
            log("not exist " + versionFilePath);
        }
        BufferedReader mBufReader = null;
        FileReader fileReader = null;
        try {
            log("get version download Success");
            fileReader = new FileReader(versionFile);
            mBufReader = new BufferedReader(fileReader);
            StringBuilder sb = new StringBuilder();
            String retStr;
            while ((retStr = mBufReader.readLine()) != null) {
                sb.append(retStr);
            }
            String json = sb.toString();
            DnsCache res = new DnsCache();
            if (res.parseResponse(json)) {
                ArrayMap versionMap = res.getVersionMap();
                if (versionMap == null || versionMap.size() == 0) {
                    return;
                }

                if (versionMap.containsKey(CLOUD_CONFIG_KEY)) {
                    String versionSdk = (String) versionMap.get(CLOUD_CONFIG_KEY);
                    String versionDatabase = (String) versionMap.get(DATABASE_KEY);
                    if (callback != null) {
                        callback.onResult(versionSdk);
                    }
                    log("Sdk Cloud Cfg Version: " + versionSdk);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mBufReader != null) {
                try {
                    mBufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void checkVersionAsync(ResultCallback callback) {
        CloudCfgDownloadThread downloadThread = new CloudCfgDownloadThread(this, callback);
        downloadThread.start();
    }

    protected int downloadUrl(String urlString, FileInfo fileInfo,
                              DataSink dataSink) {
        InputStream in = null;
        try {
            UpdateLogger.getInstance().logDbUpdate("abc:" + urlString);

            URL url = new URL(urlString);
            URLConnection c = url.openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setUseCaches(false);
            c.connect();
            if (c instanceof HttpURLConnection
                    && ((HttpURLConnection) c).getResponseCode() >= 400) {
                return RESULT_FAILED;
            }
            in = c.getInputStream();
            MessageDigest md = null;
            if (fileInfo.md5 != null) {
                md = MessageDigest.getInstance("MD5");
                in = new DigestInputStream(in, md);
            }
            byte[] buf = new byte[8192];
            int len;
            int totalLen = 0;
            while ((len = in.read(buf)) > 0) {
                int result = dataSink.onChunk(buf, len);
                if (result != RESULT_OK) {
                    return result;
                }
                totalLen += len;
            }
            if (fileInfo.expectedLength != 0
                    && fileInfo.expectedLength != totalLen) {
                return RESULT_FAILED;
            } else if (md != null) {
                String expectedMd5 = StringUtils.toHex(md.digest());
                return expectedMd5.compareToIgnoreCase(fileInfo.md5) == 0 ?
                        RESULT_OK : RESULT_CHECK_FAILED;
            } else {
                return RESULT_OK;
            }
        } catch (Exception e) {
            return RESULT_FAILED;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 从指定地址获取版本号
     */
    public void fetchCloudConfigAsync(ResultCallback callback) {
        VersionDownloadThread versionDownloadThread = new VersionDownloadThread(this,
                callback);
        versionDownloadThread.start();
    }

    interface DataSink {
        int onChunk(byte[] data, int length);
    }

    interface ResultCallback {
        void onResult(Object result);
    }

    final void applyWakeConfig(ConfigData configData) {
        String category = "cloudwakeconfig";
        Collection<String> keys = configData.getKeys(category);
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                String value = configData.getString(category, key);
                if (!TextUtils.isEmpty(value)) {
                    CfgCache.getInstance().putValue(category, key, value);
                }
            }
        }
    }

    final ConfigData downloadAndParse(String urlBase, FileInfo fileInfo) {
        try {
            String targetPath;
            DownloadCache downloadCache = DownloadCache.getInstance();
            targetPath = downloadCache.getCachePath(downloadCache.md5(urlBase
                    + fileInfo.fileName));
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(targetPath);
                int downloadResult = downloadWith(urlBase, fileInfo, new FileWriteCallback(this,
                        fileOutputStream));
                if (downloadResult != RESULT_OK) {
                    log("download result :" + downloadResult);
                    return null;
                }
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            ConfigData ini;
            if (!fileInfo.isZip) {
                ini = new ConfigData();
                if (ini.load(new File(targetPath))) {
                    return ini;
                } else {
                    log("ini.load failed:3");
                    return null;
                }
            }
            InputStream in = null;
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(targetPath);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                if (!entries.hasMoreElements()) {
                    log("unzip invalid: 4");
                    return null;
                }
                in = zipFile.getInputStream(entries.nextElement());
                MessageDigest messageDigest = null;
                if (!StringUtils.isEmpty(fileInfo.zipMd5)) {
                    messageDigest = MessageDigest.getInstance("MD5");
                }
                byte[] byteBuffer = new byte[4096];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int n;
                while ((n = in.read(byteBuffer, 0, byteBuffer.length)) > 0) {
                    bos.write(byteBuffer, 0, n);
                    if (messageDigest != null) {
                        messageDigest.update(byteBuffer, 0, n);
                    }
                }
                if (messageDigest != null) {
                    String md5unzip = StringUtils.toHex(messageDigest.digest(byteBuffer));
                    if (md5unzip.compareToIgnoreCase(fileInfo.zipMd5) != 0) {
                        log("md5 dismatch:9");
                        return null;
                    }
                }
                ini = new ConfigData();
                if (ini.load(bos.toByteArray())) {
                    return ini;
                } else {
                    log("ini.load failed:3");
                    return null;
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            }
        } catch (Exception e) {
            log("download failed:1");
            e.printStackTrace();
            return null;
        }
    }

    protected int downloadWith(String urlBase, FileInfo fileInfo, DataSink dataSink) {
        String activeUrl = urlBase + fileInfo.fileName;
        return downloadUrl(activeUrl, fileInfo, dataSink);
    }
}
