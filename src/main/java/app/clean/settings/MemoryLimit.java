/*
 * Offers a fixed set of decimal byte limits and picks four of them to show, plus a default, from
 * the device's total storage. A stored limit is matched back to an option by exact byte count,
 * options are found by position in an array, and labels come from the size formatter in the same
 * order as the options.
 */
package app.clean.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.SizeFormatter;
import app.util.StorageVolumeUtils;

public enum MemoryLimit {
    M100(100_000_000L),
    M200(200_000_000L),
    M300(300_000_000L),
    M500(500_000_000L),
    M1000(1_000_000_000L),
    M2000(2_000_000_000L),
    M3000(3_000_000_000L);

    private long bytes;

    MemoryLimit(long bytes) {
        this.bytes = bytes;
    }

    @NonNull
    public static MemoryLimit findByValue(MemoryLimit[] options, long currentLimit, @NonNull MemoryLimit defaultLimit) {
        // A null or empty option list, or a value that matches no option, yields the caller's
        // default.
        if (options == null || options.length == 0) return defaultLimit;
        for (MemoryLimit memLimit : options) {
            if (memLimit != null && currentLimit == memLimit.getBytes()) return memLimit;
        }
        return defaultLimit;
    }

    public static int indexOfOption(@Nullable MemoryLimit[] options, @Nullable MemoryLimit current) {
        if (options == null || options.length == 0 || current == null) return -1;
        final int optSize = options.length;
        for (int index = 0; index < optSize; index++) {
            if (options[index] == current) return index;
        }
        return -1;
    }

    public static MemoryLimit findForValue(long max) {
        // Only exact matches among this device's candidates count: on a 64 GB device a stored
        // 200_000_000 is not offered, so M100 comes back.
        return MemoryLimit.findByValue(MemoryLimit.candidatesForMemory(), max, MemoryLimit.defaultForMemory());
    }

    @NonNull
    public static MemoryLimit[] candidatesForMemory() {
        long bytes = StorageVolumeUtils.getTotalSize();
        // The thresholds are decimal: 64 GB or less gets the smallest options, 256 GB or more the
        // largest, and anything in between the middle set.
        if (bytes <= 64_000_000_000L) {
            return new MemoryLimit[]{M100, M300, M500, M1000};
        }
        if (bytes >= 256_000_000_000L) {
            return new MemoryLimit[]{M500, M1000, M2000, M3000};
        }
        return new MemoryLimit[]{M300, M500, M1000, M2000};
    }

    public static MemoryLimit defaultForMemory() {
        long bytes = StorageVolumeUtils.getTotalSize();
        if (bytes <= 64_000_000_000L) {
            return MemoryLimit.M100;
        } else if (bytes >= 256_000_000_000L) {
            return MemoryLimit.M500;
        } else {
            return MemoryLimit.M300;
        }
    }

    @NonNull
    public static String[] toDisplayNames(@Nullable MemoryLimit[] options) {
        if (options == null) return new String[0];

        String[] values = new String[options.length];
        for (int idx = 0; idx < options.length; idx++) {
            MemoryLimit opt = options[idx];
            // A null entry becomes an empty label so the names stay aligned by index with the
            // options.
            values[idx] = opt == null ? "" : opt.getDisplayValue();
        }
        return values;
    }

    public String getDisplayValue() {
        return SizeFormatter.formatSize(this.bytes);
    }

    public long getBytes() {
        return this.bytes;
    }
}
