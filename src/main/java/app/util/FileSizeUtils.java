package app.util;

import java.io.File;
import java.util.regex.Pattern;

/** Sizes on disk of files and folders (folders count all the files below them). */
public class FileSizeUtils {

    public static long getFileSize(String path) {
        return path == null ? 0 : sizeOf(new File(path), null);
    }

    public static long getDirSize(String path) {
        return getFileSize(path);
    }

    /** Bytes of the files below dir whose name matches the regular expression pattern. */
    public static long getMatchedSize(String dir, String pattern) {
        return dir == null ? 0 : sizeOf(new File(dir), Pattern.compile(pattern));
    }

    private static long sizeOf(File file, Pattern pattern) {
        File[] children = file.listFiles();
        if (children == null) {
            if (!file.isFile()) {
                return 0;
            }
            return pattern == null || pattern.matcher(file.getName()).matches() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child, pattern);
        }
        return size;
    }
}
