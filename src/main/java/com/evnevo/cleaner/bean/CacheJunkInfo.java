/*
 * Holds one cache junk entry found by a scan: its owning app, cache path, child paths, sizes, file
 * count and display texts. The item name, summary and alert text are stored raw. Their getters
 * localize them lazily through LocalStringDbUtil, keyed by the label getCacheLabel derives from
 * cacheType plus libType, and each text is looked up at most once. The child path list is created
 * on first use, and compareItems orders entries for sorting.
 */
package com.evnevo.cleaner.bean;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.xiaomi.func.cache.LocalStringDbUtil;

import java.util.ArrayList;
import java.util.List;

public class CacheJunkInfo extends JunkInfoBase {
    public static final int LEVEL_CACHE1 = 1;
    public static final int LEVEL_CACHE2 = 2;
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_SYSCACHE = 4;
    private String alertInfo;
    /**
     * Set once the alert text has been localized, so later calls skip the lookup; setAlertInfo
     * does not clear it, so text set afterwards is returned as given.
     */
    private boolean alertLoaded = false;
    private ApplicationInfo appInfo;
    private ArrayList children;
    private String cachePath;
    private int cacheType = 0;
    private long cleanableSize = 0;
    private boolean cleaned = false;
    private int fileCount;
    private String itemName;
    private boolean itemNameLoaded = false;
    /**
     * -1 means no library type: while it holds, the three text getters return their raw text with
     * no lookup.
     */
    private int libType = -1;
    private int mode = 1;
    private int rank = 0;
    private int scanState = 0;
    private int sortOrder;
    private String summary;
    private boolean summaryLoaded = false;
    private int subType = 0;

    // The texts below are localized once through the string database for the current cache label.
    public String getAlertInfo() {
        String currentAlertInfo = this.alertInfo;
        // Lookup needs text, a set libType and no earlier lookup; with null text or libType -1 the
        // flag stays false, so a call after setLibType still localizes. Example: cacheType 2,
        // libType 5 and text " Low space " look up ("cache2", "alertinfo", 5, "Low space").
        if (currentAlertInfo != null && this.libType != -1 && !this.alertLoaded) {
            String cacheLabel = getCacheLabel();
            LocalStringDbUtil instance = LocalStringDbUtil.getInstance();
            int libType = this.libType;
            String localized = instance.getLocalizedString(cacheLabel, "alertinfo", libType, currentAlertInfo.trim(), null);
            this.alertLoaded = true;
            setAlertInfo(localized);
        }
        return this.alertInfo;
    }

    public String getItemName() {
        String currentItemName = this.itemName;
        // Unlike the alert and summary texts, the item name is passed to the lookup without
        // trimming.
        if (currentItemName != null && this.libType != -1 && !this.itemNameLoaded) {
            String cacheLabel = getCacheLabel();
            LocalStringDbUtil instance = LocalStringDbUtil.getInstance();
            int libType = this.libType;
            setItemName(instance.getLocalizedString(cacheLabel, "itemname", libType, currentItemName, null));
            this.itemNameLoaded = true;
        }
        return this.itemName;
    }

    public String getCachePath() {
        return this.cachePath;
    }

    public int getCacheType() {
        return this.cacheType;
    }

    public int getFileCount() {
        return this.fileCount;
    }

    public int getMode() {
        return this.mode;
    }

    public int getRank() {
        return this.rank;
    }

    public int getSubType() {
        return this.subType;
    }

    public void setAlertInfo(String alertInfo) {
        this.alertInfo = alertInfo;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public long getCleanableSize() {
        return this.cleanableSize;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getLibType() {
        return this.libType;
    }

    public ApplicationInfo getAppInfo() {
        return this.appInfo;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public ArrayList getChildren() {
        // Creates the list on first call, so callers can add to the returned list directly, and
        // later adds go to the same list.
        if (this.children == null) {
            this.children = new ArrayList();
        }
        return this.children;
    }

    public boolean hasAlertInfo() {
        return !TextUtils.isEmpty(this.alertInfo);
    }

    public boolean isCleaned() {
        return this.cleaned;
    }

    public void markCleaned() {
        this.cleaned = true;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Maps cacheType 1, 2 and 3 to the lookup labels; any other type, including the default 0,
     * gives an empty label.
     */
    private String getCacheLabel() {
        if (getCacheType() == 1) {
            return "cache1";
        }
        if (getCacheType() == 2) {
            return "cache2";
        }
        if (getCacheType() == 3) {
            return "syscache";
        }
        return "";
    }

    public int getScanState() {
        return this.scanState;
    }

    public void setScanState(int scanState) {
        this.scanState = scanState;
    }

    public String getPackageName() {
        ApplicationInfo applicationInfo = this.appInfo;
        if (applicationInfo == null) {
            return null;
        }
        return applicationInfo.packageName;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public long getSize() {
        return super.getSize();
    }

    /**
     * Goes through getItemName, so reading the label can trigger the one-time localization lookup.
     */
    @Override
    public String getLabel() {
        return getItemName();
    }

    @Override
    public int compareTo(Object obj) {
        return compareItems((JunkInfoBase) obj);
    }

    // Entries without files come first; the rest are ordered by size, largest first.
    @Override
    public int compareItems(JunkInfoBase junkInfoBase) {
        int result;
        if (junkInfoBase == null) {
            return 0;
        }
        // Example: this entry has 0 files and the other has 3, giving -1, so this sorts first; two
        // entries with 0 files give 0.
        if (getFileCount() == 0) {
            if (junkInfoBase instanceof CacheJunkInfo && ((CacheJunkInfo) junkInfoBase).getFileCount() == 0) {
                return 0;
            }
            return -1;
        }
        // Reached only when this entry has files; the argument must then be a CacheJunkInfo or the
        // cast throws ClassCastException.
        CacheJunkInfo cacheJunkInfo = (CacheJunkInfo) junkInfoBase;
        if (cacheJunkInfo.getFileCount() == 0) {
            result = 1;
        } else {
            // Arguments are reversed for descending order: sizes 100 here and 200 there give
            // Long.compare(200, 100) = 1, placing this entry after the other.
            result = Long.compare(cacheJunkInfo.size, this.size);
        }
        return result;
    }

    public void setLibType(int libType) {
        this.libType = libType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCleanableSize(long cleanableSize) {
        this.cleanableSize = cleanableSize;
    }

    public void setCacheType(int cacheType, int subType) {
        this.cacheType = cacheType;
        this.subType = subType;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void addPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (this.children == null) {
                this.children = new ArrayList();
            }
            this.children.add(path);
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        if (this.summary != null && this.libType != -1 && !this.summaryLoaded) {
            String cacheLabel = getCacheLabel();
            // Trims before the lookup, as getAlertInfo does, and stores the localized result in
            // place of the raw summary.
            setSummary(this.summary = LocalStringDbUtil.getInstance().getLocalizedString(cacheLabel, "desc", this.libType, this.summary.trim(), null));
            this.summaryLoaded = true;
        }
        return this.summary;
    }

    public CacheJunkInfo() {
        super(1);
    }

    public void ensureChildCapacity(int capacity) {
        // Non-positive capacities are ignored; a new list is presized, while an existing one grows
        // its backing array without adding elements.
        if (capacity > 0) {
            ArrayList arrayList = this.children;
            if (arrayList == null) {
                this.children = new ArrayList(capacity);
            } else {
                arrayList.ensureCapacity(capacity);
            }
        }
    }

    public void addChildren(List list) {
        if (list != null) {
            if (this.children == null) {
                // Null lists are ignored; if the children list does not exist yet, it is created
                // sized to the incoming list before the copy.
                this.children = new ArrayList(list.size());
            }
            this.children.addAll(list);
        }
    }
}
