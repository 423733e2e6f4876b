/*
 * Maps '+'-separated keys to relative paths under a root directory by resolving each leading
 * segment against the subdirectories actually present on disk. findFileName lists a directory's
 * subdirectories once and stores each name in nameIndex under its DigestUtils digest. It also
 * records the directory in dirTimestamps so later lookups skip the scan, and then looks the key
 * segment up in nameIndex. parseKeyToPath and resolveNestedPath chain these lookups, and buildPath
 * prefixes rootDir to turn the relative result into a full path. rootDir starts empty, so
 * setRootDir should come first; clear() drops both caches so directories are scanned again.
 */
package com.xiaomi.mecloud.core.base;

import android.text.TextUtils;

import com.xiaomi.mecloud.core.util.DigestUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.ConcurrentHashMap;

public class FileCache {

    public static class DirectoryFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    }

    /**
     * Root path without a trailing separator; buildPath and listSubDirs add the separator
     * themselves.
     */
    private String rootDir = "";
    /**
     * Lower-cased directory path to the time it was scanned; only the presence of a key is checked
     * here, as a marker that the directory's names are already in nameIndex.
     */
    private ConcurrentHashMap dirTimestamps = new ConcurrentHashMap();
    /**
     * Digest of a subdirectory name to that name, one map shared by every directory scanned so
     * far.
     */
    private ConcurrentHashMap nameIndex = new ConcurrentHashMap();


    public boolean setRootDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }

        int lastIndex = dir.length() - 1;
        // Drops one trailing separator, e.g. "/sdcard/cache/" becomes "/sdcard/cache"; a lone "/"
        // becomes an empty root.
        if (dir.charAt(lastIndex) == File.separatorChar) {
            rootDir = dir.substring(0, lastIndex);
        } else {
            rootDir = dir;
        }
        return true;
    }

    public String getFilePath(String actId) {
        return buildPath(parseKeyToPath(actId));
    }

    public void clear() {
        // findFileName holds the dirTimestamps lock while it fills nameIndex, so taking that lock
        // first keeps a clear from landing in the middle of a scan.
        synchronized (dirTimestamps) {
            synchronized (nameIndex) {
                dirTimestamps.clear();
                nameIndex.clear();
            }
        }
    }

    public String buildPath(String fileName) {
        if (fileName != null) {
            String prefix = rootDir + File.separator;
            return prefix + fileName;
        }
        return null;
    }

    public String stripRoot(String path) {
        if (path != null) {
            // Returns the remainder with its leading separator, e.g. root "/sdcard/cache" and
            // "/sdcard/cache/a/b" give "/a/b"; paths outside the root come back unchanged.
            if (path.startsWith(rootDir)) {
                path = path.substring(rootDir.length());
            }
        } else {
            path = null;
        }
        return path;
    }

    File[] listSubDirs(String path) {
        // build dir path
        String fullPath = rootDir + File.separator;
        // A path equal to the separator means the root itself: "/" lists "/sdcard/cache/" while
        // "a" lists "/sdcard/cache/a".
        if (File.separator.compareTo(path) != 0) {
            fullPath += path;
        }
        File parentDir = new File(fullPath);
        return parentDir.listFiles(new DirectoryFilter());
    }

    String findFileName(String parentPath, String actId) {
        String pathname = parentPath.toLowerCase();
        // Unlocked check first so directories already scanned skip the lock; the re-check inside
        // the lock stops two threads from scanning the same directory.
        boolean update = dirTimestamps.containsKey(pathname);
        if (!update) {
            synchronized (dirTimestamps) {
                update = dirTimestamps.containsKey(pathname) ? false : !update;
                if (update) {
                    // List all sub directories
                    File[] subDirs = listSubDirs(parentPath);
                    if (subDirs != null) {
                        for (File subDir : subDirs) {
                            String name = subDir.getName();
                            String md5 = DigestUtils.digest(name);
                            nameIndex.put(md5, name);
                        }
                    }

                    long curTimestamp = System.currentTimeMillis();
                    dirTimestamps.put(pathname, curTimestamp);
                }
            }
        }
        // Matches only when actId equals the digest of some subdirectory name seen in any scan so
        // far; otherwise null.
        return (String) nameIndex.get(actId);
    }

    public String getRootDir() {
        return rootDir;
    }

    public String resolveNestedPath(String parentPath, String actId) {
        String result = null;

        if (!TextUtils.isEmpty(actId) && !TextUtils.isEmpty(parentPath)) {
            // the key is either "dir" or "dir+rest"
            String level1 = actId;
            String level2 = null;

            // Splits only at the first '+': "k+x/y" resolves k under parentPath and appends "x/y"
            // as it is.
            int firstPlus = actId.indexOf('+');
            if (-1 != firstPlus) {
                level1 = actId.substring(0, firstPlus);
                level2 = actId.substring(firstPlus + 1);
            }

            // find level1 path
            String level1Path = (level1 != null) ? findFileName(parentPath, level1) : null;
            // Result stays null when either argument is empty or the first segment has no matching
            // subdirectory.
            if (level1Path != null) {
                result = parentPath + File.separator + level1Path;
                if (level2 != null) {
                    result = result + File.separator + level2;
                }
            }
        }

        return result;
    }

    public String parseKeyToPath(String actId) {
        String fullPath = null;
        if (TextUtils.isEmpty(actId)) {
            return fullPath;
        }

        String level1 = null;
        String level2 = null;
        String level3 = null;

        // Up to three segments: "a+b+c+d" gives level1 "a", level2 "b" and level3 "c+d"; only the
        // first two are resolved, the third is appended literally.
        int firstPlus = actId.indexOf('+');
        if (-1 != firstPlus) {
            level1 = actId.substring(0, firstPlus);
            level2 = actId.substring(firstPlus + 1);
            firstPlus = level2.indexOf('+');
            if (-1 != firstPlus) {
                level3 = level2.substring(firstPlus + 1);
                level2 = level2.substring(0, firstPlus);
            }
        } else {
            level1 = actId;
        }

        // find level1 path
        // level1 path must not be null
        String level1Path = (level1 != null) ? findFileName(File.separator, level1) : null;
        // The first segment is resolved under the root itself (the separator path), the second
        // under the first one's resolved name, so each level scans its own directory once.
        if (level1Path == null) {
            return fullPath;
        }

        String level2Path = null;
        if (level2 != null) {
            level2Path = findFileName(level1Path, level2);
        }

        // find level3 path
        if (level3 != null) {
            // A segment that fails to resolve leaves fullPath null rather than yielding a partial
            // path.
            if (level1Path != null && level2Path != null) {
                fullPath = level1Path + File.separator + level2Path + File.separator + level3;
            }
        } else if (level2 != null) {
            if (level1Path != null && level2Path != null) {
                fullPath = level1Path + File.separator + level2Path;
            }
        } else if (level1Path != null) {
            fullPath = level1Path;
        }

        return fullPath;
    }

    /**
     * Same as resolveNestedPath, turned into a full path under rootDir; null when resolution
     * fails.
     */
    public String getNestedFilePath(String parentPath, String actId) {
        return buildPath(resolveNestedPath(parentPath, actId));
    }
}
