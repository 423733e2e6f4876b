/*
 * Adds an MD5 check after the base download succeeds, comparing the file at localPath with the
 * digest passed as extra.
 */
package com.fenmevex.security.update.download;

import com.fenmevex.security.update.StringUtils;
import com.xiaomi.util.Md5Util;

import java.io.File;

/**
 * A Downloader whose extra argument is the expected MD5 of the downloaded file; a mismatch ends
 * the download with -1009.
 */
public class HttpDownloader extends Downloader {

    @Override
    protected int download(String strurl, FileSink fileSink, Object extra) {
        int result = super.download(strurl, fileSink, extra);
        // Results other than success pass through unchanged, and a null, non-string or empty extra
        // skips the check. The comparison ignores case, so "AB12" matches "ab12".
        if (result != -1000 || !(extra instanceof String) || StringUtils.isEmpty((String) extra)) {
            return result;
        }
        String md5 = Md5Util.fileMd5(new File(localPath));
        return md5 != null && md5.equalsIgnoreCase((String) extra) ? -1000 : -1009;
    }
}
