/*
 * Keeps one shared cache directory of downloads, prunes stale entries from it and checks cached
 * files against an expected size and MD5 checksum. initCacheDir must run before getCachePath or
 * isValidFile, since both prefix paths with cacheDir, which is null until then. Files that fail
 * the check are deleted so they can be fetched again.
 */
package com.fenmevex.security.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Simple download cache with MD5 validation.
 */
public class DownloadCache {
    private static final String TEMP_SUFFIX = ".tmp";
    /**
     * Created lazily under the class lock in getInstance, so all callers share one cacheDir.
     */
    private static DownloadCache instance = null;
    private String cacheDir;
    /**
     * 48 * 60 * 60 * 1000 = 172,800,000 ms, which fits in int before it is widened to long.
     */
    private static final long CACHE_EXPIRE_MS = 48 * 60 * 60 * 1000; // 48 hours

    public synchronized static DownloadCache getInstance() {
        if (instance == null) {
            instance = new DownloadCache();
        }
        return instance;
    }

    public String getCachePath(String fileName) {
        return cacheDir + fileName;
    }

    public void initCacheDir(String cacheDir) {
        this.cacheDir = SecurityFileUtils.withTrailingSeparator(cacheDir);

        File file = new File(this.cacheDir);
        file.mkdirs();

        try {
            // Files modified before now minus 48 hours are deleted below, while ".tmp" files are
            // deleted whatever their age.
            long threshold = System.currentTimeMillis() - CACHE_EXPIRE_MS;
            file = new File(this.cacheDir);
            // Null if the directory could not be listed, and then nothing is pruned.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(TEMP_SUFFIX)) {
                        f.delete();
                        continue;
                    }
                    if (f.lastModified() < threshold) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
        }

        return;
    }

    /**
     * True only if the file exists, its length equals size and its MD5 hex matches checksum
     * ignoring case. An empty checksum or a failed hash gives false, and any existing file that
     * fails is deleted before returning.
     */
    public boolean isValidFile(String fileName, int size, String checksum) {
        boolean result = false;
        File file = new File(cacheDir + fileName);
        if (file.exists()) {
            if (file.length() == size) {
                if (StringUtils.isEmpty(checksum)) {
                    result = false;
                } else {
                    String md5Str = computeMd5(file);
                    if (StringUtils.isEmpty(md5Str)) {
                        result = false;
                    } else {
                        result = md5Str.equalsIgnoreCase(checksum.toString());
                    }
                }
            }
        }
        if (!result && file.exists()) {
            file.delete();
        }
        return result;
    }

    /**
     * Feeds the file to the digest in 4096-byte chunks and returns the hex form, or null if
     * opening, reading or hashing throws.
     */
    private String computeMd5(File file) {
        String result = null;
        FileInputStream f = null;
        byte[] buffer = new byte[4096];
        try {
            f = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (int n = 0; (n = f.read(buffer, 0, buffer.length)) > 0;) {
                md.update(buffer, 0, n);
            }
            result = StringUtils.toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != f) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Hashes the UTF-8 bytes of str, returning null on any exception.
     */
    public String md5(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes("UTF-8"));
            return StringUtils.toHex(messageDigest.digest());
        } catch (Exception e) {
            return null;
        }
    }
}
