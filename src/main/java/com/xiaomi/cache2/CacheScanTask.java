/*
 * Collects the existing on-disk folders for one path key from the result of a CloudQuery.
 * scanStorage resets the counters, waits for SecurityFileUtils, configures a query with the app
 * language and the storage root, and queries for path. applyResult then walks the returned page of
 * clean tasks, and handleItem adds each accepted folder under the storage root to foundPaths.
 * Items are filtered by category state, a "cc_r" filter, exclusion rules from AsecPackageRegistry,
 * and regex rules checked against registered package names. ProgressAdapter forwards progress and
 * stop checks to a ScanCallback.
 */
package com.xiaomi.cache2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fenmevex.security.update.SecurityFileUtils;
import com.xiaomi.cache.LanguageUtils;
import com.xiaomi.nativeloader.NativeLoader;
import com.xiaomi.filter.FilterManager;
import com.xiaomi.mecloud.CloudQuery;
import com.xiaomi.mecloud.core.CloudFactory;
import com.xiaomi.util.AsecPackageRegistry;
import com.xiaomi.util.FileScanner;
import com.xiaomi.util.IProgressCtrl;
import com.xiaomi.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CacheScanTask {
    public String path;
    public String normalizedPath;
    public String appName;
    /**
     * Absolute paths of the folders that exist on disk, filled by addPath.
     */
    public ArrayList foundPaths;
    public long fileCount;
    public long folderCount;
    public long totalBytes;
    /**
     * Set by handleItem when a state 1 item is seen; containsDirs is set for states 2 and 4.
     */
    public boolean containsFiles;
    public boolean containsDirs;
    Context context;
    /**
     * When false, handleItem adds only state 1 items.
     */
    private boolean includeAll;
    private String sdcardRoot;
    private AsecPackageRegistry exclusionRules;

    /**
     * normalizedPath is the Md5Util.stringMd5 of path and is compared with pending keys in
     * isExcluded.
     */
    public CacheScanTask(String path, Context context) {
        this.path = "";
        normalizedPath = "";
        appName = "";
        foundPaths = new ArrayList();
        fileCount = 0;
        folderCount = 0;
        totalBytes = 0;
        containsFiles = false;
        containsDirs = false;
        this.context = null;
        includeAll = true;
        sdcardRoot = null;
        exclusionRules = new AsecPackageRegistry();
        this.path = path;
        normalizedPath = Md5Util.stringMd5(path);
        this.context = context;
        sdcardRoot = Environment.getExternalStorageDirectory().toString();
    }

    private void resetCounters() {
        fileCount = 0;
        folderCount = 0;
        totalBytes = 0;
        foundPaths.clear();
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    /**
     * A null result falls back to a full scanStorage; scanStorage only passes a non-null result
     * back here, so the two do not recurse.
     */
    public boolean applyResult(CloudQuery.ScanResult scanResult) {
        if (scanResult == null) {
            return scanAll();
        }
        resetCounters();
        if (!NativeLoader.loadNativeLibrary(false)) {
            return false;
        }

        collectCleanItems(scanResult);
        return true;
    }

    protected void collectCleanItems(CloudQuery.ScanResult scanResult) {
        if (scanResult.page != null) {
            CloudQuery.PageInfo pageInfo = scanResult.page;
            if (pageInfo.items != null) {
                // Only pages with count 3 and at least one item are processed, and only enabled
                // tasks in them.
                if (pageInfo.count == 3 && pageInfo.items != null && pageInfo.items.size() > 0) {
                    for (CloudQuery.CleanTask cleanTask : (Collection<CloudQuery.CleanTask>) pageInfo.items) {
                        if (cleanTask.enabled) {
                            handleItem(cleanTask);
                        }
                    }
                }
            }
        }
    }

    public boolean scanAll() {
        return scanStorage();
    }

    public boolean scanStorage() {
        resetCounters();
        SecurityFileUtils.waitForInit();
        CloudQuery createCloudQuery = CloudFactory.createCloudQuery();

        String lang = LanguageUtils.getAppLanguageTag();
        createCloudQuery.isCancelled();
        createCloudQuery.isPathExcluded(lang);
        createCloudQuery.isWhitelisted(Environment.getExternalStorageDirectory().getAbsolutePath());

        // A null result returns false with the counters already reset.
        CloudQuery.ScanResult scanResult = createCloudQuery.queryResult(path, false, 7000);
        if (scanResult == null) {
            return false;
        }
        return applyResult(scanResult);
    }

    /**
     * Joins the relative path to the storage root, for example "/storage/emulated/0" and "a/cache"
     * give "/storage/emulated/0/a/cache"; an empty path or a lone separator is ignored, so the
     * root itself is never added.
     */
    private void addPath(String relativePath, boolean flag) {
        if (!TextUtils.isEmpty(relativePath) && !relativePath.equals(File.separator)) {
            File file = new File(new StringBuilder(String.valueOf(sdcardRoot)).append(File.separator).append(relativePath).toString());
            if (file.exists()) {
                foundPaths.add(file.getAbsolutePath());
            }
        }
    }

    static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    private void handleItem(CloudQuery.CleanTask cleanTask) {
        boolean matched;
        if (cleanTask.enabled) {
            CloudQuery.CleanItem cleanItem = cleanTask.item;
            if (cleanItem != null) {
                CloudQuery.QueryState state = cleanItem.category;
                if (state != null && CloudQuery.ResultChecker.isValidResult(state)) {
                    if (cleanTask.item.category.info != null) {
                        // The title replaces appName only while appName is unset or still equals
                        // path, and path is used when the title is empty.
                        if (TextUtils.isEmpty(appName) || appName.equalsIgnoreCase(path)) {
                            appName = cleanTask.item.category.info.title;
                        }
                        if (TextUtils.isEmpty(appName)) {
                            appName = path;
                        }
                    }

                    int i = state.current;
                    // Only states 1, 2 and 4 are handled; any other state leaves the task
                    // unrecorded.
                    if (i == 1 || i == 2 || i == 4) {
                        matched = i == 1;
                        if (matched) {
                            containsFiles = true;
                        } else {
                            containsDirs = true;
                        }
                        if (!includeAll && !matched) {
                            return;
                        }

                        // The item is kept only if its total is not filtered under "cc_r", pending
                        // or done is non-empty, and no pending key other than normalizedPath is in
                        // the exclusion rules.
                        if (!FilterManager.getInstance().matches("cc_r", String.valueOf(state.total)) && !(isNullOrEmpty(state.pending) && isNullOrEmpty(state.done)) && !isExcluded(normalizedPath, state.pending)) {
                            if (state.done != null && state.done.size() > 0) {
                                List packageNames = exclusionRules.getPackageNames();
                                // Any done pattern that fully matches a registered package name
                                // other than path vetoes the whole item.
                                for (String patternStr : (Collection<String>) state.done) {
                                    if (!TextUtils.isEmpty(patternStr) && matchesAnyPattern(patternStr, path, packageNames)) {
                                        return;
                                    }
                                }
                            }

                            // The task's packageName serves as the path relative to the storage
                            // root.
                            addPath(cleanTask.packageName, matched);
                        }
                    }
                }

                return;
            }
        }
    }

    /**
     * Returns true if any key in the collection, apart from one equal to normalized, is a known
     * file key in the exclusion rules; a null collection gives false.
     */
    public boolean isExcluded(String normalized, Collection collection) {
        if (collection == null) {
            return false;
        }

        for (String fileKey : (Collection<String>) collection) {
            if (fileKey.equals(normalized)) {
                continue;
            }

            if (exclusionRules.containsFileKey(fileKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true for a non-empty pattern when no package names are registered, or when the
     * pattern matches a whole name other than className. An invalid regex gives false unless the
     * list is empty.
     */
    public boolean matchesAnyPattern(String pattern, String className, List packageNames) {
        Pattern regex;
        if (TextUtils.isEmpty(pattern)) {
            return false;
        }
        if (packageNames.isEmpty()) {
            return true;
        }
        try {
            regex = Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            regex = null;
        }

        for (String packageName : (List<String>) packageNames) {
            if (regex == null || packageName.equals(className)) {
                continue;
            }

            Matcher matcher = regex.matcher(packageName);
            if (matcher != null && matcher.matches()) {
                return true;
            }
        }

        return false;
    }

    public interface ScanCallback {
        void onPathFound(String path);

        boolean isCancelled();
    }

    /**
     * Lets one ScanCallback serve as both the stop check and the path listener.
     */
    public class ProgressAdapter implements IProgressCtrl, FileScanner.ScanListener {
        private ScanCallback callback;

        public ProgressAdapter(ScanCallback scanCallback) {
            callback = scanCallback;
        }

        @Override
        public void onPath(String path) {
            callback.onPathFound(path);
        }

        @Override
        public boolean isStop() {
            return callback.isCancelled();
        }
    }
}
