package com.fenmevex.security.update.download;

import com.fenmevex.security.update.StringUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * A Downloader whose extra argument is the expected MD5 of the downloaded file; a mismatch ends
 * the download with -1009.
 */
public class HttpDownloader extends Downloader {

    @Override
    protected int download(String strurl, FileSink fileSink, Object extra) {
        int result = super.download(strurl, fileSink, extra);
        if (result != -1000 || !(extra instanceof String) || StringUtils.isEmpty((String) extra)) {
            return result;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(localPath);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return StringUtils.toHex(digest.digest()).equalsIgnoreCase((String) extra) ? -1000 : -1009;
        } catch (Exception e) {
            return -1009;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
