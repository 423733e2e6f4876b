/*
 * Reads filesystem capacity through StatFs into FileListResult objects that hold total and
 * available bytes. It does this for the data partition or sums it over several mount paths.
 * getStorageInfo does the per-path work that the other methods build on.
 */
package com.valvitia.junk.util;

import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;

import com.valvitia.junk.bean.FileListResult;

import java.io.File;
import java.util.ArrayList;

public class StorageStats {

	public static FileListResult getDataStorage() {
		File f = Environment.getDataDirectory();
		return getStorageInfo(f);
	}

	public static FileListResult getAvailableStorage() {
		FileListResult storage = getDataStorage();
		if (storage == null || 0 == storage.totalSize) {
			return storage;
		}

		long threshold = SystemProperties.getLong(
				"sys.memory.threshold.low", 0);
		// Subtracting at most the available size keeps the result non-negative. With 500 bytes
		// available and an 800-byte threshold, the result is 0; with the property unset, nothing
		// changes.
		long min = Math.min(storage.availableSize, threshold);
		storage.availableSize -= min;
		return storage;
	}

	public static FileListResult sumStorage(ArrayList<String> mountPaths) {
		if (mountPaths == null) {
			return null;
		}
		FileListResult total = null;
		for (String path : mountPaths) {
			FileListResult r = getStorageInfo(new File(path));
			if (r == null) {
				continue;
			}
			if (total != null) {
				total.totalSize += r.totalSize;
				total.availableSize += r.availableSize;
			} else {
				// The first readable path's result becomes the accumulator itself. Unreadable
				// paths are skipped, and an empty list or all failures give null.
				total = r;
			}
		}
		return total;
	}

	public static FileListResult getStorageInfo(File f) {
		if (f == null) {
			return null;
		}
		StatFs stats = null;
		try {
			stats = new StatFs(f.getPath());
		} catch (Exception e) {
			return null;
		}

		long availableBlocks = StatFsCompat.getAvailableBlocksCompat(stats);
		long totalBlocks = StatFsCompat.getBlockCountCompat(stats);
		long blockSize = StatFsCompat.getBlockSizeCompat(stats);

		FileListResult result = new FileListResult();
		long total = totalBlocks * blockSize;
		result.totalSize = total;
		result.availableSize = availableBlocks * blockSize;
		// Available space is clamped so it never exceeds the computed total.
		if (total < result.availableSize) {
			result.availableSize = total;
		}
		return result;
	}
}
