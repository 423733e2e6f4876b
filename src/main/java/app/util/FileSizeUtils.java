package app.util;

import java.io.File;

/** Sizes on disk of files and folders (folders count all the files below them). */
public class FileSizeUtils {

    public static long getFileSize(String path) {
        return path == null ? 0 : sizeOf(new File(path), null);
    }

    public static long getDirSize(String path) {
        return getFileSize(path);
    }

    /** Bytes of the files below dir whose name ends with suffix (e.g. ".mds"). */
    public static long getMatchedSize(String dir, String suffix) {
        return dir == null ? 0 : sizeOf(new File(dir), suffix);
    }

    private static long sizeOf(File file, String suffix) {
        File[] children = file.listFiles();
        if (children == null) {
            if (!file.isFile()) {
                return 0;
            }
            return suffix == null || file.getName().endsWith(suffix) ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child, suffix);
        }
        return size;
    }
}
