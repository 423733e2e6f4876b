/*
 * Holds what the cleaner knows about one found item in plain fields with getters and setters. It
 * derives a few values from them: a process-wide id from a shared counter, a grouping key, a
 * display title, validity, and the paths that clean deletes. Checked and selected are the same
 * flag. parent links the item into a GroupItem, and removeFromParent asks that parent to drop it.
 */
package app.clean.model;

import android.content.Context;
import android.text.TextUtils;

import app.clean.tree.GroupItem;

import com.fenmevex.security.update.SecurityFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One thing a scan found: a file, a folder or an app's cache, with its size, type code (1 cache,
 * 2 residual, 4 system cache, 8 ad, 16 APK, 64 empty folder, 128 large file, 256 video, 1024
 * extra folder), the files it stands for and its checked state. Items are the leaves of the scan
 * tree; GroupItem adds children.
 */
public class ScanItem {
    /**
     * Shared by all instances and subclasses; incrementAndGet makes ids unique across threads and
     * starts them at 1, so 0 never names an item.
     */
    private static final AtomicLong ID_COUNTER = new AtomicLong();

    private final long id = ID_COUNTER.incrementAndGet();
    private int type;
    private String path;
    private String fileName;
    private String name;
    private String summary;
    private String packageName;
    private String description;
    private AppInfo appInfo;
    /**
     * Items start out cleanable; isClean reads the same flag.
     */
    private boolean cleanable = true;
    private boolean checked;
    private boolean recommended;
    private GroupItem parent;
    protected long size;
    /**
     * Protected so subclasses can fill it; once it is non-empty, it replaces path as the set of
     * paths to delete.
     */
    protected final List<String> files = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getItemType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public boolean isCleanable() {
        return cleanable;
    }

    public void setCleanable(boolean cleanable) {
        this.cleanable = cleanable;
    }

    /** Whether the list suggests cleaning this item (else it suggests keeping it). */
    public boolean isClean() {
        return cleanable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Selected is the checked state under the scan engines' name. */
    public boolean isSelected() {
        return isChecked();
    }

    public void setSelected(boolean selected) {
        setChecked(selected);
    }

    /** The state the scanner gave the item when it found it. */
    public boolean isDefaultSelected() {
        return checked;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void addFile(String file) {
        files.add(file);
    }

    public GroupItem getParent() {
        return parent;
    }

    public void setParent(GroupItem parent) {
        this.parent = parent;
    }

    public void removeFromParent() {
        // With no parent, the call does nothing.
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    /** Items of one app share a key: the package name, else the path. */
    public String getKey() {
        // For example, a null package name and the path "/sdcard/a" give "/sdcard/a"; an empty
        // package name also counts as missing.
        return TextUtils.isEmpty(packageName) ? path : packageName;
    }

    /** The app's label when the engine found one, else the item's name. */
    public String getTitle() {
        if (appInfo != null && !TextUtils.isEmpty(appInfo.label)) {
            return appInfo.label;
        }
        // Falls back in order: label, then name, then fileName; an item with only fileName "x.apk"
        // is titled "x.apk".
        return TextUtils.isEmpty(name) ? fileName : name;
    }

    public String getDisplayName() {
        return getTitle();
    }

    public String getIconKey() {
        return packageName;
    }

    public String getApkPath() {
        return path;
    }

    public boolean isValid() {
        // Valid when there is something to delete: a non-empty path or at least one entry in
        // files.
        return !TextUtils.isEmpty(path) || !files.isEmpty();
    }

    public boolean canAddToWhiteList() {
        // Unlike isValid, files alone are not enough here; a path is required.
        return !TextUtils.isEmpty(path);
    }

    public boolean isComplete() {
        return true;
    }

    /** The paths this item stands for: its files, else its own path. */
    private List<String> getCleanPaths() {
        if (!files.isEmpty()) {
            // Returns the live list, not a copy; clean only reads it.
            return files;
        }
        // With neither files nor a path, the list is empty and clean deletes nothing.
        List<String> paths = new ArrayList<>(1);
        if (!TextUtils.isEmpty(path)) {
            paths.add(path);
        }
        return paths;
    }

    /** Deletes the item's files and folders. */
    public void clean(Context context) {
        for (String p : getCleanPaths()) {
            // Each path is deleted in turn; the context is not used.
            SecurityFileUtils.deleteRecursively(new File(p));
        }
    }

    /** An installed app's label and info, as AppInfoCache gives it. */
    public static class AppInfo {
        public final String label;
        public final android.content.pm.ApplicationInfo info;

        public AppInfo(String label, android.content.pm.ApplicationInfo info) {
            this.label = label;
            this.info = info;
        }
    }
}
