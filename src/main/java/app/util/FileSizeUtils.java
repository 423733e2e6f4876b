/*
 * Sizes walk the file tree through sizeOf, adding up file lengths and optionally keeping only
 * names with a given suffix. The other helpers read the region and the free space of the app's
 * files folder, and store timestamps in preferences.
 */
package app.util;

import android.content.Context;

import com.xiaomi.teg.config.device.DeviceInfo;

import java.io.File;

/**
 * Sizes on disk of files and folders (folders count all the files below them), and the region,
 * space and time marks of the background jobs.
 */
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

    /** The device's region, e.g. "IN" (see DeviceInfo.getRegion). */
    public static String getRegion(Context context) {
        return DeviceInfo.getRegion();
    }

    /** Whether the app's data folder has room for a database update (more than 50 MB free). */
    public static boolean hasEnoughSpace(Context context) {
        // The limit is in decimal megabytes: 50_000_000 bytes is just under 48 MiB.
        return context.getFilesDir().getUsableSpace() > 50_000_000L;
    }

    /** Stores the current time under key (SharedPreferences "mark_time"). */
    public static void markTime(Context context, String key) {
        context.getSharedPreferences("mark_time", Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }

    private static long sizeOf(File file, String suffix) {
        // listFiles returns null for a plain file or for a folder that can't be listed; such a
        // folder counts as 0 because it isn't a file.
        File[] children = file.listFiles();
        if (children == null) {
            if (!file.isFile()) {
                return 0;
            }
            // With suffix ".mds", a folder holding a.mds of 10 bytes and b.txt of 5 bytes sums to
            // 10; with no suffix it sums to 15.
            return suffix == null || file.getName().endsWith(suffix) ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child, suffix);
        }
        return size;
    }
}
