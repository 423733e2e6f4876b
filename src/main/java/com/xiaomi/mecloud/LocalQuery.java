/*
 * Declares the contract for a local clean query and its data types: entries describing matched
 * paths, page and request descriptors, statistics, a listener polled through isStopped, and
 * numeric constant holders. Only LocalEntry and LocalFlags carry logic: LocalEntry copies and
 * prints itself, and LocalFlags tests bits in a flag mask.
 */
package com.xiaomi.mecloud;

import android.text.TextUtils;

import java.util.Collection;

public interface LocalQuery {

    /**
     * Local levels run from 1 to 4, unlike CloudQuery.LevelCode where LEVEL_LOW is 0 and
     * LEVEL_HIGH is 2, so the two sets of values cannot be swapped for one another.
     */
    public class LocalLevel {
        public static final int LEVEL_HIGH = 3;
        public static final int LEVEL_LOW = 1;
        public static final int LEVEL_MAX = 4;
        public static final int LEVEL_MEDIUM = 2;
    }

    public class LocalEntry implements Cloneable {
        public int cleanType;
        public int flags;
        public int level;
        public LocalOption mode;
        public int checkCount = 0;
        public int score;
        public int hits = 0;
        /**
         * Starts at -1 rather than 0, so a zero value must have been set explicitly.
         */
        public int privacyType = -1;
        public boolean pathExists;
        public String path;
        public String signId;
        public String pathString;
        public int weight = 0;
        public int priority = 0;
        public int sequence = 0;

        /**
         * Object.clone copies field by field, so the copy shares the original's mode LocalOption
         * and strings, and changing the copy's mode fields also changes the original's; a null
         * entry makes the clone call throw NullPointerException.
         */
        public static LocalEntry copy(LocalEntry entry) {
            try {
                return (LocalEntry) entry.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Shows pathString when it is non-empty and falls back to path otherwise; for example
         * pathString "" with path "/sdcard/a" prints "/sdcard/a" under the mPath/String label.
         */
        public String toString() {
            return "[signId:" + this.signId + ", mPath/String:" + (TextUtils
                    .isEmpty(this.pathString) ? this.path : this.pathString) + ", mPrivacyType:" +
                    this.privacyType + ", mCleanType:" + this.cleanType + ", mIsPathStringExist:" +
                    this.pathExists + "]";
        }
    }

    public class LocalStats {
        public int scanned;
        public long cacheBytes;
        public boolean finished;
        public int skipped;
        public long totalBytes;
        public int matched;
        public int dirCount;
        public int errorCount;
        public long residualBytes;
        public int fileCount;
    }

    public class LocalType {
        public static final int TYPE_DIR = 3;
        public static final int TYPE_FILE = 1;
        public static final int TYPE_NONE = 0;
    }

    public class LocalPage {
        public Collection entries;
        public int limit;
        public int offset;

        /**
         * A new page starts at offset 0 with limit -1 and a null entries collection.
         */
        public LocalPage() {
            this.offset = 0;
            this.limit = -1;
        }
    }

    public class LocalCode {
        public static final int CODE_CANCELLED = 4;
        public static final int CODE_RUNNING = 2;
        public static final int CODE_OK = 0;
        public static final int CODE_PAUSED = 3;
        public static final int CODE_PENDING = 1;
        public static final int CODE_UNKNOWN = -1;
    }

    public interface LocalListener {
        void onLocalStart(int total);

        void onLocalItems(int index, Collection items, boolean finished);

        boolean isStopped();
    }

    /**
     * These match CloudQuery.StatusCode, while LocalCode numbers the overlapping states
     * differently; for example running is 1 here but 2 in LocalCode.
     */
    public class LocalStatus {
        public static final int STATUS_FAILED = 3;
        public static final int STATUS_RUNNING = 1;
        public static final int STATUS_DONE = 2;
        public static final int STATUS_IDLE = 0;
    }

    public class LocalRequest {
        public String tag;
        public LocalPage page;
        public int pageSize;
        public int pageIndex;
        public boolean forced;
        public boolean hidden;
        public Object extra;
        public LocalItem item;

        /**
         * Defaults to page index -1, page size 0, neither forced nor hidden, and a null extra;
         * tag, page and item stay null.
         */
        public LocalRequest() {
            this.pageIndex = -1;
            this.pageSize = 0;
            this.forced = false;
            this.hidden = false;
            this.extra = null;
        }
    }

    public class LocalItem {
        public String path;
        public int type;
    }

    public class LocalKind {
        public static final int KIND_RESIDUAL = 3;
        public static final int KIND_NONE = 0;
        public static final int KIND_CACHE = 1;
    }

    /**
     * These use the same bit values as CloudQuery.ResultFlags, so a mask built with one set is
     * read correctly by the other's helpers.
     */
    public class LocalFlags {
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

    public class LocalAction {
        public static final int ACTION_CLEAN = 2;
        public static final int ACTION_SCAN = 1;
    }

    public class LocalOption implements Cloneable {
        public boolean enabled;
        public String key = "";
        public String value = "";
        public boolean required = false;
    }

    void close();

    int countLocal(long timeoutMillis, boolean force);

    String getDisplayName();

    boolean isReady();

    LocalEntry[] loadEntries(String path, boolean force, boolean includeHidden);

    void clearLocal();

    boolean matchItems(Collection items, LocalListener listener, boolean async, boolean force);

    void refresh();

    boolean exists(String path);

    boolean isFiltered(String path);

    String getLocalPath();
}
