/*
 * Declares the task contract, which mirrors the session calls cleanPaths, scanPaths and
 * cleanupBytes. It adds progress, status and start/finish controls, plus the ScanItem/Counter
 * result model and status, mode, level and scope constants. Results travel as ScanItem objects,
 * returned from scanPaths and passed to CleanupListener.onComplete. Counter and ScanItem carry
 * small derived checks, and FlagCheck turns two bits of an int plus a boolean into one decision.
 */
package com.valvitia.mecloud;

import java.util.Collection;

public interface CleanupTask {
    boolean cleanPaths(Collection<String> paths, CleanupListener listener);

    Collection<ScanItem> scanPaths(Collection<String> paths, boolean recursive, CleanupListener listener);
    int cleanupBytes(long bytes, boolean dryRun);

    void setProgress(int progress);
    boolean isCancelled();
    int getStatus();

    void start();
    void finish();

    public interface CleanupListener {
        void onStart(int state);
        void onComplete(int result, Collection<ScanItem> items, boolean flag);
        boolean isCancelled();
    }

    public static class Counter {
        public int scanned = 0;
        public int deleted = 0;
        public int primary = 0;
        public int fallback = 0;
        public int failed = 0;

        public int getCount() {
            // A positive primary wins; otherwise fallback is used even when it is 0 or negative.
            // For example, primary 3 with fallback 9 gives 3, and primary 0 with fallback 9 gives
            // 9.
            return primary > 0 ? primary : fallback;
        }
    }

    public static class ScanItem {
        public String path;
        public int kind;
        public int status;
        public int fileCount;
        public Counter counter;
        public Object payload;
        public boolean selected;

        public boolean isDone() {
            // Any one condition is enough: status -1, no files, or selected. For example, status 2
            // with fileCount 5 and selected false is not done.
            return status == -1 || fileCount == 0 || selected;
        }
    }

    public static class Status {
        public static final int[] ALL;
        public static final int FAILED = 6;
        public static final int RUNNING = 1;
        public static final int RUNNING_ALIAS = 1;
        public static final int CANCELLED = 5;
        public static final int SCANNING = 2;
        public static final int CLEANING = 3;
        public static final int FINISHED = 4;
        public static final int IDLE = 0;
        public static final int PAUSED = 7;
        public static final int UNKNOWN = 8;
        public static final int UNKNOWN_ALIAS = UNKNOWN;

        static {
            // Lists every distinct value from 0 to 8 once; the two alias constants add no entries
            // because they equal RUNNING and UNKNOWN.
            ALL = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        }
    }

    public static class Snapshot implements Cloneable {
        public static final int CURRENT_VERSION = 1;
        public int id;
        public String name;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    public static class FlagCheck {
        // Bit 0 decides on its own; bit 1 is only consulted when the flag is set.
        public static boolean check(int flags, boolean flag) {
            boolean result = true;
            boolean primarySet = (flags & 1) != 0;
            boolean matched;
            // Traced: flags 1 gives true either way; flags 2 gives true when flag is true and
            // false when it is false; flags 0 always gives false.
            if (!primarySet && flag) {
                matched = (flags & 2) != 0 ? result : primarySet;
            } else {
                matched = primarySet;
            }

            if (!matched) {
                result = false;
            }
            return result;
        }
    }

    public static class Mode {
        public static final int MODE_NONE = 0;
        public static final int MODE_SOFT = 1;
        public static final int MODE_HARD = 2;
        public static final int MODE_FORCE = 4;
    }

    public static class Level {
        public static final int LEVEL_NONE = 0;
        public static final int LEVEL_LOW = 1;
        public static final int LEVEL_MEDIUM = 2;
        public static final int LEVEL_HIGH = 3;
    }

    public static class Scope {
        public static final int SCOPE_NONE = 0;
        public static final int SCOPE_APP = 1;
        public static final int SCOPE_USER = 2;
        public static final int SCOPE_ALL = 3;
    }

}
