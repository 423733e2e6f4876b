/*
 * Declares the contract for a cloud clean query together with the value types it exchanges:
 * listeners report scan and progress events and are polled through shouldStop, while result, state
 * and statistics classes carry data as public mutable fields. The constant holders give the
 * numeric codes used in those fields. ResultChecker and ResultFlags are the only members with
 * logic: one tests a QueryState for usable results and the other decodes a bit mask.
 */
package com.xiaomi.mecloud;

import java.util.Collection;

public interface CloudQuery {

    /**
     * Classes and interfaces nested in an interface are implicitly public and static, so every
     * type below can be created or implemented without a CloudQuery instance.
     */
    public interface ScanListener {
        void onStart(int total);

        void onItemsFoundCount(int index, Collection items, int count);

        void onItemsCleaned(int index, Collection items, boolean success);

        boolean shouldStop();
    }

    public interface ProgressListener {
        void onProgress(int progress);

        void onItemsFound(int index, Collection items, boolean finished);

        boolean shouldStop();
    }

    public class CleanItem<T> {
        public String path;
        public int size;
        public boolean selected;
        public QueryState category;
        public T target;
        public String description;
        public int flags;
    }

    public static class PageInfo {
        public int count;
        public int index;
        public Collection items;

        /**
         * A new page starts empty, with count 0 and index -1, and items stays null until a caller
         * fills it.
         */
        public PageInfo() {
            this.count = 0;
            this.index = -1;
        }
    }

    /**
     * Level values are not ordered by name: LEVEL_MAX is 3 while LEVEL_CUSTOM and LEVEL_DEFAULT
     * sit above it at 4 and 5, so code comparing levels numerically must allow for those two.
     */
    public class LevelCode {
        public static final int LEVEL_CUSTOM = 4;
        public static final int LEVEL_DEFAULT = 5;
        public static final int LEVEL_HIGH = 2;
        public static final int LEVEL_LOW = 0;
        public static final int LEVEL_MAX = 3;
        public static final int LEVEL_MEDIUM = 1;
    }

    public class CleanTask {
        public CleanItem item;
        public String label;
        public String packageName;
        public boolean enabled;
        public int type;
    }

    public class ScanStats {
        public int errorCount;
        public int skipCount;
        public int junkCount;
        public int fileCount;
        public int dirCount;
        public boolean completed;
        public long totalSize;
        public long cacheSize;
        public long residualSize;
        public int scannedCount;
        public int networkType;
    }

    public class ItemInfo {
        public String summary;
        public String iconUrl;
        public String title;
        public boolean visible;
    }

    public interface ItemSource {
        Collection getItems();
    }

    public class ResultChecker {
        // A result is valid only when it carries items and its state is 2, 3 or 5
        public static boolean isValidResult(QueryState state) {
            // A null collection counts the same as an empty one, and items in either pending or
            // done are enough; for example pending null, done holding one item and state 3 passes
            // both checks and returns true.
            if (((state.pending == null) || (state.pending.isEmpty())) && ((state.done == null) || (state.done
                    .isEmpty()))) return false;

            switch (state.state) {
                case StatusCode.STATE_DONE:
                case StatusCode.STATE_FAILED:
                // StatusCode defines no constant for 5, so this case matches the raw value.
                case 5:
                    return true;
                default:
                    return false;
            }
        }
    }

    public class QueryState {
        public int state;
        public int code;
        public Collection failed;
        public Collection pending;
        public int total;
        public int current;
        public ItemInfo info;
        public Collection done;
        public int retries;
    }

    public static class ScanResult {
        public boolean cached;
        public Object payload;
        public String path;
        public PageInfo page;
        public int pageSize;
        public String name;
        public boolean success;
        public int pageIndex;

        public ScanResult() {
            // A new result starts with pageIndex -1 and pageSize 0, with page and payload left
            // null.
            this.pageIndex = -1;
            this.pageSize = 0;
        }
    }

    /**
     * These values match LocalQuery.LocalStatus one for one: idle 0, running 1, done 2, failed 3.
     */
    public class StatusCode {
        public static final int STATE_IDLE = 0;
        public static final int STATE_DONE = 2;
        public static final int STATE_RUNNING = 1;
        public static final int STATE_FAILED = 3;
    }

    public class ErrorCode {
        public static final int ERR_NETWORK = 2;
        public static final int ERR_IO = 1;
        public static final int ERR_NONE = 0;
        public static final int ERR_TIMEOUT = 3;
        public static final int ERR_DENIED = 4;
        public static final int ERR_UNKNOWN = 5;
    }

    /**
     * Each flag is a separate bit, so flags combine with OR; for example flags 5 holds FLAG_FILE
     * and FLAG_DIR, making hasFileFlag and hasDirFlag true and hasCacheFlag false.
     */
    public class ResultFlags {
        public static final int FLAG_FILE = 1;
        public static final int FLAG_DIR = 4;
        public static final int FLAG_CACHE = 2;

        public static boolean hasFileFlag(int flags) {
            return (flags & FLAG_FILE) != 0;
        }

        public static boolean hasDirFlag(int flags) {
            return (flags & FLAG_DIR) != 0;
        }

        public static boolean hasCacheFlag(int flags) {
            return (flags & FLAG_CACHE) != 0;
        }
    }

    public class ModeCode {
        public static final int MODE_OFF = 0;
        public static final int MODE_AUTO = 3;
        public static final int MODE_ON = 1;
    }

    CleanItem[] buildCleanItems(String path, boolean useCache, boolean forceNetwork, String language);

    boolean collectItems(Collection items, ProgressListener listener, boolean async, boolean force);

    void reset();

    void cancel();

    String getVersion();

    void startQuery();

    ScanStats getScanStats();

    void setPaths(String[] paths);

    boolean scanItems(Collection items, ScanListener listener, boolean async, boolean force);

    String getQueryId();

    int queryCount(long timeoutMillis, boolean force);

    ItemInfo findItem(int id, String key);

    boolean isPathExcluded(String path);

    boolean matchesSource(ItemSource source);

    boolean isCancelled();

    Collection filterItems(Collection items, boolean force, long timeoutMillis);

    ScanResult queryResult(String path, boolean force, long timeoutMillis);

    boolean isWhitelisted(String path);

    void release();

    String getCachePath();
}
