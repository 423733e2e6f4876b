/*
 * Caches directory listings in memory, keyed by the path with a trailing separator and lowercased,
 * and holds them through soft references in an access-ordered LinkedHashMap guarded by a static
 * lock. enableCache must run first; until then, or when the computed limit is 0, every call goes
 * straight to FileSizeUtils.openFiltered. On a miss the directory is read unfiltered into a
 * CachedListing, a copy is stored, and the listing is filtered in place and returned. On a hit a
 * fresh copy is filtered, so the cached lists never change. PathLists keeps directories before
 * files, and PathListIterator walks them in that order.
 */
package com.valvitia.util;

import android.app.ActivityManager;

import com.xiaomi.util.helper.text.StringUtils;
import com.valvitia.junk.util.JunkUtils;
import com.valvitia.junk.util.PathUtils;
import com.valvitia.util.scan.FileSizeUtils;
import com.valvitia.util.scan.FileSizeUtils.NativeDirHandle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DirListCache {

    /**
     * -1 means the limit has not been computed yet. enableCache uses this to tell whether it has
     * already run, and resetCache sets it back so the next enableCache recomputes the limit from
     * current memory.
     */
    private static int cacheLimit = -1;
    /**
     * Set by enableCache and cleared by resetCache; while it is false, listDirectoryCached skips
     * the map entirely.
     */
    private static boolean cacheEnabled;
    /**
     * Guards every access to cache and the enable and reset transitions; the directory reads
     * themselves run outside it.
     */
    private static Object lock = new Object();
    /**
     * The third argument true selects access order, so the eldest entry is the least recently used
     * one. Values are soft references, so the collector may also drop a listing, leaving a key
     * whose get() returns null; listDirectoryCached treats that as a miss.
     */
    private static Map<String, SoftReference<CachedListing>> cache = new LinkedHashMap<String, SoftReference<CachedListing>>(200, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<CachedListing>> entry) {
            // Runs after each put, and because the test is >=, the map keeps at most limit - 1
            // entries: with a limit of 140, the 140th insertion drops the eldest and leaves 139.
            // Closing the evicted listing does not affect copies already handed out, since those
            // own separate lists.
            if (size() >= computeCacheLimit()) {
                SoftReference<CachedListing> ref = entry.getValue();
                if (ref != null) {
                    CachedListing value = ref.get();
                    if (value != null) {
                        value.close();
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * The unlocked check lets repeat calls return cheaply, and the locked recheck keeps two
     * threads from both clearing and recomputing.
     */
    public static void enableCache() {
        if (cacheLimit != -1) {
            return;
        }
        synchronized (lock) {
            if (cacheLimit == -1) {
                clearEntries();
                cacheEnabled = true;
                computeCacheLimit();
            }
        }
    }

    public static void resetCache() {
        synchronized (lock) {
            cacheLimit = -1;
            cacheEnabled = false;
            clearEntries();
        }
    }

    /**
     * Called only with lock held. Closes every listing that is still reachable before the entries
     * are dropped.
     */
    private static void clearEntries() {
        Collection<SoftReference<CachedListing>> entries = cache.values();
        for (SoftReference<CachedListing> ref : entries) {
            if (ref != null) {
                CachedListing listing = ref.get();
                if (listing != null) {
                    listing.close();
                }
            }
        }
        entries.clear();
        cache.clear();
    }

    /**
     * The budget is the app's memory class minus the MB the runtime heap already occupies. Memory
     * class 64 with 24 MB in use gives 40, so 20 * 37 = 740, capped to 500. Memory class 32 with
     * 26 MB in use gives 6, which is below 8, so the limit is 0 and caching stays off. The result
     * is kept until resetCache sets it back to -1.
     */
    static int computeCacheLimit() {
        if (cacheLimit == -1) {
            ActivityManager am = (ActivityManager) JunkUtils.getContext().getSystemService("activity");
            int max = am.getMemoryClass() - (int) (Runtime.getRuntime().totalMemory() / 1024 / 1024);
            if (max < 8) {
                cacheLimit = 0;
            } else {
                cacheLimit = 20 * (max - 3);
                if (cacheLimit > 500) {
                    cacheLimit = 500;
                }
            }
        }
        return cacheLimit;
    }

    public static NativeDirHandle listDirectory(String path) {
        return listDirectoryCached(path, null, null);
    }

    public static NativeDirHandle listDirectoryCounted(String path, long[] counts) {
        return listDirectoryCached(path, null, counts);
    }

    public static NativeDirHandle listDirectoryFiltered(String path, INameFilter filter) {
        return listDirectoryCached(path, filter, null);
    }

    /**
     * counts is passed through to FileSizeUtils.openFiltered on the direct and miss paths; on a
     * cache hit it is left untouched.
     */
    public static NativeDirHandle listDirectoryCached(String path, INameFilter filter, long[] counts) {
        if (!cacheEnabled || cacheLimit <= 0) {
            return FileSizeUtils.openFiltered(path, filter, counts);
        } else {
            // The trailing separator and lowercasing make "/a/B" and "/a/b/" share one key.
            String normalized = PathUtils.withTrailingSeparator(path);
            String key = StringUtils.toLowerCaseSafe(normalized);
            CachedListing listing = null;

            synchronized (lock) {
                if (cache.containsKey(key)) {
                    SoftReference<CachedListing> ref = cache.get(key);
                    if (ref != null) {
                        listing = ref.get();
                        if (listing != null) {
                            // The copy gives the caller its own lists, since applyFilter below
                            // removes entries in place.
                            listing = new CachedListing(listing);
                        }
                    }
                }
            }

            if (listing == null) {
                // Opened without the filter so the cached copy holds every entry and later callers
                // can apply their own filters.
                NativeDirHandle handle = FileSizeUtils.openFiltered(normalized, null, counts);
                if (handle == null) return null;

                // Directories with more than 500 entries are never cached. Without a filter the
                // open handle is returned as is. With a filter the directory is read a second time
                // with it, and that read's counts go into a zeroed scratch array that is then
                // added into counts.
                if (handle.size() > 500) {
                    if (filter == null) {
                        return handle;
                    }
                    handle.close();
                    long[] tempCounts = null;
                    if (counts != null) {
                        tempCounts = new long[counts.length];
                        Arrays.fill(tempCounts, 0L);
                    }
                    NativeDirHandle filtered = FileSizeUtils.openFiltered(normalized, filter, tempCounts);
                    if (counts != null) {
                        for (int i = 0; i < counts.length; i++) {
                            counts[i] += tempCounts[i];
                        }
                    }
                    return filtered;
                }

                // Entries are copied into Java lists so the native handle can be closed right
                // away.
                listing = new CachedListing();
                listing.loadFrom(handle);
                handle.close();

                synchronized (lock) {
                    // A separate copy is stored because the listing returned below is filtered in
                    // place.
                    cache.put(key, new SoftReference<>(new CachedListing(listing)));
                }
            }

            // With a null filter the unfiltered listing comes back unchanged.
            return listing.applyFilter(normalized, filter);
        }
    }

    /**
     * Acts as a NativeDirHandle backed by Java lists. takeFiles and takeDirs wrap this listing's
     * own lists without copying, so close, which empties and drops them, also empties any list
     * taken earlier.
     */
    static class CachedListing extends PathLists implements FileSizeUtils.NativeDirHandle {

        @Override
        public FileSizeUtils.NativeFileList takeFiles() {
            return new PathLists(null, files);
        }

        @Override
        public void close() {
            clearAll();
        }

        @Override
        public FileSizeUtils.NativeFileList takeDirs() {
            return new PathLists(dirs, null);
        }

        public CachedListing() {
            // Default constructor
        }

        public CachedListing(CachedListing other) {
            super(other);
        }

        /**
         * A null file or directory list from the handle is skipped, and each non-null one is
         * closed after it has been read.
         */
        public void loadFrom(FileSizeUtils.NativeDirHandle handle) {
            FileSizeUtils.NativeFileList fileList = handle.takeFiles();
            FileSizeUtils.NativeFileList dirList = handle.takeDirs();
            if (fileList != null) {
                for (String path : fileList) {
                    addPath(path, false);
                }
                fileList.close();
            }
            if (dirList != null) {
                for (String path : dirList) {
                    addPath(path, true);
                }
                dirList.close();
            }
        }

        public void addPath(String path, boolean isDir) {
            if (!isDir) {
                this.files.add(path);
            } else {
                this.dirs.add(path);
            }
        }

        /**
         * Rejected names are collected first and removed afterwards, because removing during the
         * for-each would throw ConcurrentModificationException. removeAll also drops duplicate
         * copies of a rejected name. parent is the normalized path with its trailing separator.
         */
        public CachedListing applyFilter(String parent, INameFilter filter) {
            if (filter == null) {
                return this;
            }

            List<String> toRemove = new ArrayList<>();

            for (String fileName : files) {
                if (!filter.accept(parent, fileName, false)) {
                    toRemove.add(fileName);
                }
            }
            if (!toRemove.isEmpty()) {
                files.removeAll(toRemove);
            }

            toRemove.clear();
            for (String dirName : dirs) {
                if (!filter.accept(parent, dirName, true)) {
                    toRemove.add(dirName);
                }
            }
            if (!toRemove.isEmpty()) {
                dirs.removeAll(toRemove);
            }

            return this;
        }
    }

    /**
     * Positions cover directories first, then files: with 3 dirs and 5 files, position 4 maps to
     * files.get(1).
     */
    static class PathLists implements FileSizeUtils.NativeFileList {
        public List<String> files;
        public List<String> dirs;

        @Override
        public String entryAt(int position) {
            return dirs.size() > position ? dirs.get(position) : files.get(position - dirs.size());
        }

        @Override
        public void close() {
            dirs = null;
            files = null;
        }

        /**
         * Keeps the first length entries in dirs-then-files order; subList yields views of the old
         * lists, and a length above size() throws IndexOutOfBoundsException. With 3 dirs and 5
         * files, length 2 keeps two dirs and no files, and length 5 keeps all the dirs and two
         * files.
         */
        @Override
        public void truncate(int length) {
            if (dirs.size() > length) {
                dirs = dirs.subList(0, length);
                files.clear();
            } else {
                files = files.subList(0, length - dirs.size());
            }
        }

        @Override
        public int size() {
            return dirs.size() + files.size();
        }

        @Override
        public Iterator<String> iterator() {
            return new PathListIterator(this);
        }

        public PathLists() {
            this.dirs = new ArrayList<>();
            this.files = new ArrayList<>();
        }

        /**
         * New ArrayLists make the copy's lists independent of other's, while the strings
         * themselves are shared.
         */
        public PathLists(PathLists other) {
            this.dirs = new ArrayList<>(other.dirs);
            this.files = new ArrayList<>(other.files);
        }

        /**
         * The given lists are kept by reference, not copied, and null becomes an empty list.
         */
        public PathLists(List<String> dirList, List<String> fileList) {
            if (dirList != null) {
                this.dirs = dirList;
            } else {
                this.dirs = new ArrayList<>();
            }

            if (fileList != null) {
                this.files = fileList;
            } else {
                this.files = new ArrayList<>();
            }
        }

        /**
         * Unlike close, this empties the lists first, so any PathLists sharing them sees them
         * empty. After either call, methods that read the lists throw NullPointerException.
         */
        public void clearAll() {
            dirs.clear();
            dirs = null;
            files.clear();
            files = null;
        }

        @Override
        public void setEntry(int index, String value) {
            // Uses the same dirs-then-files position mapping as entryAt.
            if (dirs.size() > index) {
                dirs.set(index, value);
            } else {
                files.set(index - dirs.size(), value);
            }
        }


    }
}
