/*
 * Caches directory listings so that repeated listings of the same folder skip the file system.
 * Listings of up to 500 names are stored as SoftReference-wrapped CachedEntry objects in a static
 * access-ordered map keyed by directory path. Each caller gets its own copy, which is then
 * filtered in place. Until init runs, every call lists the directory directly; init sizes the
 * entry limit from free heap, and reset clears everything so the next init recomputes it. NameList
 * keeps directory names ahead of file names in one index space.
 */
package com.xiaomi.util;

import android.app.ActivityManager;
import android.content.Context;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.valvitia.util.INameFilter;
import com.xiaomi.util.helper.path.PathUtils;
import com.xiaomi.util.helper.text.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileListCache {
    /**
     * Values are SoftReference<CachedEntry>, so the garbage collector may drop a listing under
     * memory pressure; readers treat a cleared reference as a miss.
     */
    private static Map cache;
    /**
     * -1 means not yet computed; 0 turns caching off, because getReaderFilteredWithSizes needs a
     * value above 0.
     */
    private static int maxEntries;
    private static boolean initialized;
    private static Object lock;

    static {
        initialized = false;
        maxEntries = -1;
        lock = new Object();
        // The third argument orders entries by access, so the eldest entry is the one read least
        // recently.
        cache = new EnableCacheListDir$1(200, 0.75f, true);
    }

    /** The listing cache: access-ordered, dropping the least recently used entry past maxEntries. */
    static class EnableCacheListDir$1 extends java.util.LinkedHashMap {
        EnableCacheListDir$1(int initialCapacity, float loadFactor, boolean accessOrder) {
            super(initialCapacity, loadFactor, accessOrder);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // With maxEntries 180, putting a 181st entry evicts the least recently used one; while
            // it is -1 nothing is evicted.
            return FileListCache.maxEntries >= 0 && size() > FileListCache.maxEntries;
        }
    }

    public static void init() {
        // This check is unlocked and is repeated under the lock, so only one thread clears and
        // sizes the cache.
        if (FileListCache.maxEntries != -1) {
            return;
        }
        synchronized (FileListCache.lock) {
            if (FileListCache.maxEntries == -1) {
                clearCache();
                FileListCache.initialized = true;
                computeMaxEntries();
            }
        }
    }

    public static void reset() {
        synchronized (FileListCache.lock) {
            FileListCache.maxEntries = -1;
            FileListCache.initialized = false;
            clearCache();
        }
    }

    private static void clearCache() {
        Collection values = FileListCache.cache.values();
        Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            SoftReference e = (SoftReference) iterator.next();
            if (e == null) {
                continue;
            }
            CachedEntry info = (CachedEntry) e.get();
            if (info == null) {
                continue;
            }
            // Each entry still reachable through its reference has its lists emptied before the
            // map itself is cleared.
            info.clear();
        }
        values.clear();
        FileListCache.cache.clear();
    }

    static int computeMaxEntries() {
        if (FileListCache.maxEntries == -1) {
            // getMemoryClass is the app's heap limit in MB; subtracting the heap already taken
            // gives the room left.
            int avail = ((ActivityManager) XiaomiSecurityApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() - ((int) (Runtime.getRuntime().totalMemory() / 1024 / 1024));
            if (avail < 8) {
                FileListCache.maxEntries = 0;
            }
            else {
                // With a 64 MB class and 24 MB in use, 40 is left, giving (40 - 3) * 20 = 740,
                // which is capped to 500. With 20 MB left the limit is (20 - 3) * 20 = 340. Under
                // 8 MB the limit is 0.
                avail -= 3;
                FileListCache.maxEntries = avail *= 20;
                if (avail > 500) {
                    FileListCache.maxEntries = 500;
                }
            }
        }
        return FileListCache.maxEntries;
    }

    public static FileScanner.SplittableNameList getReader(String dirPath) {
        return FileListCache.getReaderFilteredWithSizes(dirPath, null, null);
    }

    public static FileScanner.SplittableNameList getReaderWithSizes(String dirPath, long[] sizes) {
        return FileListCache.getReaderFilteredWithSizes(dirPath, null, sizes);
    }

    public static FileScanner.SplittableNameList getReaderFiltered(String dirPath, INameFilter filter) {
        return FileListCache.getReaderFilteredWithSizes(dirPath, filter, null);
    }

    public static FileScanner.SplittableNameList getReaderFilteredWithSizes(String dirPath, INameFilter filter, long[] sizes) {
        if (FileListCache.initialized && FileListCache.maxEntries > 0) {
            dirPath = PathUtils.appendSeparator(dirPath);
            // The key is the path after PathUtils.appendSeparator and StringUtils.toLowerCaseSafe,
            // so each call for the same dirPath finds the same entry.
            String key = StringUtils.toLowerCaseSafe(dirPath);
            CachedEntry info = null;
            synchronized (FileListCache.lock) {
                if (FileListCache.cache.containsKey(key)) {
                    SoftReference e = (SoftReference) FileListCache.cache.get(key);
                    if (e != null) {
                        CachedEntry cachedInfo = (CachedEntry) e.get();
                        if (cachedInfo != null) {
                            // The hit is copied because filterNames removes names in place;
                            // filtering the cached object itself would shrink it for later
                            // callers.
                            info = new CachedEntry(cachedInfo);
                        }
                    }
                }
            }
            if (info == null) {
                // A miss lists every name without a filter, so the cached listing stays usable for
                // any filter.
                FileScanner.SplittableNameList names = FileScanner.openNamesFiltered(dirPath, null);
                if (names == null) {
                    return null;
                }
                int namesSize = names.size();
                // Large directories are not cached; they are listed again with the filter applied.
                if (namesSize > 500) {
                    if (filter == null) {
                        // With no filter, the unfiltered listing is already the answer.
                        return names;
                    }
                    names.clear();
                    long[] subSizes = null;
                    if (sizes != null) {
                        subSizes = new long[sizes.length];
                        Arrays.fill(subSizes, 0);
                    }
                    FileScanner.SplittableNameList ret = FileScanner.openNamesFiltered(dirPath, filter);
                    if (sizes != null) {
                        int i = 0;
                        while (i < sizes.length) {
                            sizes[i] = sizes[i] + subSizes[i];
                            ++i;
                        }
                    }
                    return ret;
                }
                CachedEntry cached = new CachedEntry();
                cached.fillFrom(names);
                names.clear();
                synchronized (FileListCache.lock) {
                    // The map keeps its own copy and the caller's copy is filtered below, so the
                    // two never share lists.
                    FileListCache.cache.put(key, new SoftReference<CachedEntry>(new CachedEntry(cached)));
                }
                info = cached;
            }
            return info.filterNames(dirPath, filter);
        }
        // Before init, or when the limit is 0, every call lists the directory directly.
        return FileScanner.openNamesFiltered(dirPath, filter);
    }

    static class CachedEntry extends NameList implements FileScanner.SplittableNameList {
        public CachedEntry() {
        }

        /**
         * Copies names from list into this entry, files first and then directories, and clears
         * each taken list after copying.
         */
        public void fillFrom(FileScanner.SplittableNameList list) {
            FileScanner.NameList files = list.takeFiles();
            FileScanner.NameList dirs = list.takeDirs();
            if (files != null) {
                Iterator iter = files.iterator();
                while (iter.hasNext()) {
                    this.addName((String) iter.next(), false);
                }
                files.clear();
            }
            if (dirs != null) {
                Iterator iter = dirs.iterator();
                while (iter.hasNext()) {
                    this.addName((String) iter.next(), true);
                }
                dirs.clear();
            }
        }

        @Override
        public void clear() {
            this.clearAll();
        }

        @Override
        public FileScanner.NameList takeDirs() {
            return new NameList(this.dirs, null);
        }

        @Override
        public FileScanner.NameList takeFiles() {
            return new NameList(null, this.files);
        }

        public CachedEntry(CachedEntry src) {
            super(src);
        }

        public void addName(String newName, boolean isDir) {
            if (!isDir) {
                this.files.add(newName);
            } else {
                this.dirs.add(newName);
            }
        }

        /**
         * A name is dropped when nameFilter.accept returns false. Rejected names are gathered
         * first and removed after each loop, so nothing changes during iteration. removeAll drops
         * every equal name, duplicates included.
         */
        public CachedEntry filterNames(String dirPath, INameFilter nameFilter) {
            if (nameFilter == null) {
                // A null filter returns the entry unchanged.
                return this;
            }
            List filtered = new ArrayList();
            Iterator iter = this.files.iterator();
            while (iter.hasNext()) {
                String item = (String) iter.next();
                if (nameFilter.accept(dirPath, item, false)) continue;
                filtered.add(item);
            }
            if (!filtered.isEmpty()) {
                this.files.removeAll(filtered);
            }
            filtered.clear();
            iter = this.dirs.iterator();
            while (iter.hasNext()) {
                String item = (String) iter.next();
                if (nameFilter.accept(dirPath, item, true)) continue;
                filtered.add(item);
            }
            if (!filtered.isEmpty()) {
                this.dirs.removeAll(filtered);
            }
            return this;
        }
    }

    static class NameList implements FileScanner.NameList {
        public List dirs;
        public List files;

        public NameList() {
            this.dirs = null;
            this.files = null;
            this.dirs = new ArrayList();
            this.files = new ArrayList();
        }

        @Override
        public String get(int i) {
            if (this.dirs.size() > i) {
                return (String) this.dirs.get(i);
            }
            return (String) this.files.get(i - this.dirs.size());
        }

        @Override
        public void clear() {
            // Drops the references without emptying the lists, so lists shared with another
            // NameList stay intact; no method may be used afterwards.
            this.dirs = null;
            this.files = null;
        }

        @Override
        public void truncate(int maxSize) {
            // Keeps at most maxSize names, directories first: 3 dirs and 10 files with maxSize 5
            // keep all dirs and the first 2 files.
            if (this.dirs.size() > maxSize) {
                this.dirs = this.dirs.subList(0, maxSize);
                this.files.clear();
            } else {
                this.files = this.files.subList(0, Math.min(maxSize - this.dirs.size(), this.files.size()));
            }
        }

        @Override
        public int size() {
            return this.dirs.size() + this.files.size();
        }

        @Override
        public Iterator iterator() {
            return new NameListIterator(this);
        }

        public void clearAll() {
            // Unlike clear, this empties the lists first, which also empties any NameList sharing
            // them.
            this.dirs.clear();
            this.dirs = null;
            this.files.clear();
            this.files = null;
        }

        @Override
        public void set(int i, String v) {
            if (this.dirs.size() > i) {
                this.dirs.set(i, v);
                return;
            } else {
                this.files.set(i - this.dirs.size(), v);
                return;
            }
        }

        public NameList(NameList src) {
            this.dirs = null;
            this.files = null;
            // Copies both lists, so the new object can be filtered or cleared without touching
            // src.
            this.dirs = new ArrayList(src.dirs);
            this.files = new ArrayList(src.files);
        }

        public NameList(List listDirs, List listFiles) {
            this.dirs = null;
            this.files = null;
            // Given lists are adopted, not copied; a null argument becomes a new empty list.
            if (listDirs != null) {
                this.dirs = listDirs;
            } else {
                this.dirs = new ArrayList();
            }
            if (listFiles != null) {
                this.files = listFiles;
            } else {
                this.files = new ArrayList();
            }
        }
    }
}
