/*
 * Finds the root paths of mounted storage volumes and the sizes of file systems. getMountedVolumes
 * asks StorageManager, reading each volume's path through pathOf, and falls back to primary
 * external storage. getStoragePaths and getStoragePrefixes turn that list into strings, and the
 * stats methods wrap StatFs.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.xiaomi.teg.config.AppContextProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted storage volumes (their root paths) and the size of a file system. The instance
 * methods list the roots for code that holds no Context; they read it from AppContextProvider.
 */
public final class StorageVolumeUtils {

    /** One mounted volume. */
    public static final class VolumeInfo {
        private final String path;

        VolumeInfo(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /** The size of a file system: total and free bytes; size is the total, detail "free/total". */
    public static final class ItemStats {
        /**
         * Holds the same value as totalSize; getStats sets both.
         */
        public long size;
        public long totalSize;
        public long freeSize;
        /**
         * Free bytes, then total bytes, for example "2000/8000" for 2000 free of 8000.
         */
        public String detail;
    }

    /** The root paths of the mounted volumes, without a trailing separator. */
    public ArrayList<String> getStoragePaths() {
        ArrayList<String> paths = new ArrayList<>();
        // The context comes from AppContextProvider; if it is null, getMountedVolumes goes
        // straight to the fallback.
        for (VolumeInfo v : getMountedVolumes(AppContextProvider.getContext())) {
            paths.add(v.getPath());
        }
        return paths;
    }

    /** The same roots, each ending in "/", as prefixes for relative paths. */
    public ArrayList<String> getStoragePrefixes() {
        ArrayList<String> paths = getStoragePaths();
        for (int i = 0; i < paths.size(); i++) {
            // For example, "/storage/emulated/0" becomes "/storage/emulated/0/", so a relative
            // path can be appended directly.
            paths.set(i, paths.get(i) + File.separator);
        }
        return paths;
    }

    /**
     * The mounted (also read-only) volumes from the StorageManager. Where it lists none (or
     * before API 24), the primary external storage when it is mounted.
     */
    public static List<VolumeInfo> getMountedVolumes(Context context) {
        List<VolumeInfo> result = new ArrayList<>();
        // getStorageVolumes exists only from API 24; older devices and a null context use the
        // fallback below.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = sm == null ? null : sm.getStorageVolumes();
            if (volumes != null) {
                for (StorageVolume volume : volumes) {
                    String state = volume.getState();
                    String path = pathOf(volume);
                    // Volumes in any other state, such as unmounted or removed, are skipped, as
                    // are those without a readable path.
                    if (path != null && (Environment.MEDIA_MOUNTED.equals(state)
                            || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
                        result.add(new VolumeInfo(path));
                    }
                }
            }
        }
        // The fallback also accepts the external directory when it exists as a folder, even if its
        // state is not mounted.
        if (result.isEmpty()) {
            File external = Environment.getExternalStorageDirectory();
            if (external != null && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || external.isDirectory())) {
                result.add(new VolumeInfo(external.getPath()));
            }
        }
        return result;
    }

    private static String pathOf(StorageVolume volume) {
        // getDirectory is public from API 30. Before that, the hidden getPath method is read by
        // reflection, and any failure yields null, so the volume is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dir = volume.getDirectory();
            return dir == null ? null : dir.getPath();
        }
        try {
            return (String) StorageVolume.class.getMethod("getPath").invoke(volume);
        } catch (Exception e) {
            return null;
        }
    }

    /** Total and free bytes of the file system that holds path. */
    public static ItemStats getStats(String path) {
        ItemStats stats = new ItemStats();
        // StatFs throws IllegalArgumentException for a path it can't stat; getStats does not catch
        // it.
        StatFs statFs = new StatFs(path);
        stats.totalSize = statFs.getTotalBytes();
        stats.freeSize = statFs.getAvailableBytes();
        stats.size = stats.totalSize;
        stats.detail = stats.freeSize + "/" + stats.totalSize;
        return stats;
    }

    /** The stats of the data partition, where the apps and their data live. */
    public static ItemStats getStorageStats(Context context) {
        // The context is not used; the data directory comes from Environment.
        return getStats(Environment.getDataDirectory().getPath());
    }

    /** Total bytes of the data partition. */
    public static long getTotalSize() {
        return getStats(Environment.getDataDirectory().getPath()).totalSize;
    }
}
