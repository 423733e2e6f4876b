/*
 * Declares the scanner contract together with the plain data types and constant groups it
 * exchanges. Callers pass PathInfo path/type pairs into runCleanup or buildItems and get back Item
 * records. Each Item can point to an ItemGroup that splits ResultState entries into selected and
 * others. runCleanup also takes a ScanListener with onStart, onComplete and an isCancelled poll,
 * while scanItem takes a CleanupConstants.CancelCheck instead. Apart from the flag-testing
 * helpers, ResultState is the only type here with behaviour: a copying clone and a diagnostic
 * toString.
 */
package com.valvitia.mecloud;

import android.text.TextUtils;

import com.valvitia.junk.util.FileCleaner;

import java.util.ArrayList;
import java.util.Collection;

public interface CleanupScanner {
    boolean isValidPath(String path);

    boolean containsAll(String name[]);

    String getCurrentPath();

    boolean isRunning();

    void reset();

    boolean hasFlag(int flag);

    boolean isMatch(byte value);

    boolean acceptsRequest(PathSplitter splitter);

    void setDryRun(boolean flag);

    /**
     * Besides the boolean return, the listener's onComplete accepts a total and a
     * Collection<Item>, which gives a run a second way to hand back results.
     */
    boolean runCleanup(Collection<PathInfo> paths, ScanListener listener, boolean delete, boolean recursive);

    void close();

    ArrayList<Item> buildItems(Collection<PathInfo> paths, boolean recursive);

    void addItem(CloudTimeController dataSource);

    ArrayList<CloudRule> filterPaths(Collection<String> paths);

    ArrayList<ResultState> collectItems(int keys[]);

    /**
     * Takes a CleanupConstants.CancelCheck rather than a ScanListener, so callers supply only a
     * cancellation probe and get no onStart or onComplete callbacks through this parameter.
     */
    int scanItem(long bytes, boolean dryRun, CleanupConstants.CancelCheck checker);

    String[] getPaths();

    /**
     * Turns one path string into a list of strings; acceptsRequest receives an instance of it.
     */
    public interface PathSplitter {
        ArrayList<String> split(String path);
    }

    /**
     * Bucket, Slot and Ordering declare their constants out of numeric order, but the values are
     * distinct within each group.
     */
    public static class Bucket {
        public static final int BUCKET_1 = 1;
        public static final int BUCKET_3 = 3;
        public static final int BUCKET_0 = 0;
    }

    public static class Code {
        public static final int CODE_0 = 0;
        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
        /**
         * The only negative code; the others run from 0 to 4.
         */
        public static final int CODE_MINUS_1 = -1;
    }

    /**
     * Each value is a single bit from 1 to 32, so flags can be combined with | and tested with &.
     * FlagSet repeats these six and adds 64 and 128.
     */
    public static class Flags {
        public static final int FLAG_A = 1;
        public static final int FLAG_B = 2;
        public static final int FLAG_C = 4;
        public static final int FLAG_D = 8;
        public static final int FLAG_E = 16;
        public static final int FLAG_F = 32;
    }

    public static class Kind {
        public static final int KIND_1 = 1;
        public static final int KIND_2 = 2;
        public static final int KIND_3 = 3;
        public static final int KIND_4 = 4;
        public static final int KIND_5 = 5;
        public static final int KIND_6 = 6;
        public static final int KIND_7 = 7;
        public static final int KIND_8 = 8;
    }

    public static class FlagSet {
        public static final int FLAG_G = 64;
        public static final int FLAG_H = 128;
        public static final int FLAG_A = 1;
        public static final int FLAG_B = 2;
        public static final int FLAG_C = 4;
        public static final int FLAG_D = 8;
        public static final int FLAG_E = 16;
        public static final int FLAG_F = 32;

        /**
         * Example: flags 80 (64 + 16) makes isFlagE and isFlagG true, and isFlagF and isFlagH
         * false.
         */
        public static boolean isFlagE(int flags) {
            return (flags & FLAG_E) != 0;
        }

        public static boolean isFlagG(int flags) {
            return (flags & FLAG_G) != 0;
        }

        public static boolean isFlagF(int flags) {
            return (flags & FLAG_F) != 0;
        }

        public static boolean isFlagH(int flags) {
            return (flags & FLAG_H) != 0;
        }
    }

    public static class Phase {
        public static final int PHASE_1 = 1;
        public static final int PHASE_2 = 2;
    }

    /**
     * Tests bit 1, the same bit as FLAG_A; for example, 3 is primary and 2 is not.
     */
    public static class PrimaryFlags {
        public static boolean isPrimary(int flags) {
            return (flags & 1) != 0;
        }
    }

    public static class Slot {
        public static final int SLOT_3 = 3;
        public static final int SLOT_0 = 0;
        public static final int SLOT_1 = 1;
    }

    public static class Ordering {
        public static final int ORDER_0 = 0;
        public static final int ORDER_2 = 2;
        public static final int ORDER_1 = 1;
        public static final int ORDER_3 = 3;
    }

    /**
     * Thirty-one constants cover every value from 0 to 30 exactly once, and each name ends in its
     * own value; they are not declared in numeric order.
     */
    public static class TokenKind {
        public static final int TOKEN_17 = 17;
        public static final int TOKEN_18 = 18;
        public static final int TOKEN_19 = 19;
        public static final int TOKEN_20 = 20;
        public static final int TOKEN_21 = 21;
        public static final int TOKEN_15 = 15;
        public static final int TOKEN_16 = 16;
        public static final int TOKEN_11 = 11;
        public static final int TOKEN_12 = 12;
        public static final int TOKEN_13 = 13;
        public static final int TOKEN_14 = 14;
        public static final int TOKEN_0 = 0;
        public static final int TOKEN_7 = 7;
        public static final int TOKEN_8 = 8;
        public static final int TOKEN_1 = 1;
        public static final int TOKEN_2 = 2;
        public static final int TOKEN_3 = 3;
        public static final int TOKEN_4 = 4;
        public static final int TOKEN_5 = 5;
        public static final int TOKEN_6 = 6;
        public static final int TOKEN_22 = 22;
        public static final int TOKEN_23 = 23;
        public static final int TOKEN_24 = 24;
        public static final int TOKEN_29 = 29;
        public static final int TOKEN_9 = 9;
        public static final int TOKEN_25 = 25;
        public static final int TOKEN_26 = 26;
        public static final int TOKEN_27 = 27;
        public static final int TOKEN_10 = 10;
        public static final int TOKEN_28 = 28;
        public static final int TOKEN_30 = 30;
    }

    /**
     * Has the same three-method shape as CleanupSession.Callback and CleanupTask.CleanupListener,
     * but onComplete is typed to Collection<Item>.
     */
    public static interface ScanListener {
        void onStart(int max);

        void onComplete(int total, Collection<Item> result, boolean flag);

        boolean isCancelled();
    }

    /**
     * priority defaults to -1 and extra to null; the other fields take the Java defaults of false,
     * 0 and null.
     */
    public static class CloudRule {
        public String packageName;
        public boolean enabled;
        public int priority = -1;
        public int hits = 0;
        public String description;
        public Object extra = null;
        public int flags;
        public boolean useDefaultWarning;
    }

    public static class CloudFileUtils {
        /**
         * Reads bit 16 (FlagSet.FLAG_E); for example, 17 gives true and 15 gives false.
         */
        public static boolean isPicRecycleFlag(int cleanFileFlag) {
            return FlagSet.isFlagE(cleanFileFlag);
        }
    }
    
    public static class ScanStats {
        public int matched;
        public int skipped;
        public int dirCount;
        public int fileCount;
        public int depth;
        public long totalSize;
        public int errorCount;
        public long scannedSize;
        public long freedSize;
        public boolean dryRun;
    }

    /**
     * limit defaults to -1, and offset and total to 0; selected and others stay null until
     * assigned.
     */
    public static class ItemGroup {
        public Collection<ResultState> selected;
        public Collection<ResultState> others;
        public int total = 0;
        public int limit = -1;
        public int offset = 0;
    }

    /**
     * Defaults are status -1, count 0, visible and enabled true, and selected and deleted false;
     * info, path and group start null.
     */
    public static class Item {
        public PathInfo info;
        public String path;
        public int status = -1;
        public int count = 0;
        public boolean selected = false;
        public boolean visible = true;
        public boolean enabled = true;
        public boolean deleted = false;
        public Object tag = null;
        public ItemGroup group;
    }

    public static class PathInfo {
        public String path;
        public int type;
    }

    public static class ExtraInfo implements Cloneable {
        public String title = "";
        public String summary = "";
        public boolean enabled;
        public boolean hidden = false;
    }

    /**
     * privacyType starts at -1, and most other ints start at 0.
     */
    public static class ResultState implements Cloneable {
        public int subType = 0;
        public int status;
        public int code;
        public int cleanType = 0;
        public String label;
        public String signId;
        public int flags = 0;
        public int score = 0;
        public int weight = 0;
        public boolean isSystem;
        public int privacyType = -1;
        public String path;
        public int rank = 0;
        public int version;
        /**
         * This is the only field that clone treats specially; every other reference, including
         * extra, is shared with the copy.
         */
        public FileCleaner.MediaFileEntry[] mediaFiles;
        public String pathString;
        public int level;
        public int mode;
        public int size;
        public ExtraInfo extra;
        public boolean pathExists;

        /**
         * Object.clone makes a field-by-field copy. The catch cannot run in practice because the
         * class implements Cloneable, so the result is not null.
         */
        public Object clone() {
            ResultState cloned = null;
            try {
                cloned = (ResultState) super.clone();
                // A null array stays null in the copy. A non-empty one gets a new array holding
                // the same entry references, so changing the copy's array leaves the original's
                // array intact, but the entries themselves are shared.
                if (mediaFiles != null) {
                    if (mediaFiles.length > 0) {
                        FileCleaner.MediaFileEntry[] files = new FileCleaner.MediaFileEntry[mediaFiles.length];
                        System.arraycopy(mediaFiles, 0, files, 0, files.length);
                        cloned.mediaFiles = files;
                    } else {
                        // An empty source array still gets its own fresh zero-length array.
                        cloned.mediaFiles = new FileCleaner.MediaFileEntry[0];
                    }
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return cloned;
        }

        @Override
        public String toString() {
            // Uses pathString unless it is null or empty, and otherwise falls back to path; for
            // example, pathString "" with path "/a" prints mPath/String:/a.
            return new StringBuilder().append("[signId:").append(this.signId).append(", mPath/String:").append(TextUtils.isEmpty(this.pathString) ? this.path : this.pathString).append(", mPrivacyType:").append(this.privacyType).append(", mCleanType:").append(this.cleanType).append(", mIsPathStringExist:").append(this.pathExists).append("]").toString();
        }
    }

}
