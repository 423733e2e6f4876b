package whitelist;

import android.content.Context;
import android.text.TextUtils;

import app.clean.model.ScanItem;
import app.util.StorageVolumeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges config hide lists, store entries and the other whitelist manager's paths; built once per
 * process.
 */
public class WhiteListManager {

    private static WhiteListManager instance = null;

    private List<String> whiteListPaths = new ArrayList<>();
    private List<String> whiteListPackages = new ArrayList<>();
    private List<String> excludedPrefixes = new ArrayList<>();
    private List<String> installedPackages = new ArrayList<>();
    private boolean initialized = false;

    private WhiteListConfig config;
    private WhiteListStore store;
    private com.miui.cleaner.whitelist.WhitelistManager whiteListManager;

    private WhiteListManager(Context applicationContext) {
        // Volume roots are collected first so getPathSuffixes can strip them from full paths.
        for (StorageVolumeUtils.VolumeInfo v : StorageVolumeUtils.getMountedVolumes(applicationContext)) {
            excludedPrefixes.add(v.getPath());
        }

        this.whiteListManager = com.miui.cleaner.whitelist.WhitelistManager.getInstance(applicationContext);
        this.config = WhiteListConfig.getInstance(applicationContext);
        this.store = WhiteListStore.getInstance(applicationContext);
        // Must come after config and store are assigned, since loading reads both.
        this.ensureInitialized();
    }

    public static synchronized WhiteListManager getInstance(Context context) {
        if (null == instance) {
            instance = new WhiteListManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads at most once; the initialized flag is read and set under the lock.
     */
    private void ensureInitialized() {
        synchronized (whiteListPaths) {
            if (!this.initialized) {
                this.loadPathLists();
                this.loadPackageLists();
                this.initialized = true;
            }
        }
    }

    /**
     * Must run after loadConfigLists so the contains checks skip config duplicates. Ad entries go
     * to the package list, cache entries to the path list.
     */
    private void mergeCacheLists() {
        List<String> msdDirs = this.store.getAdEntries();
        for (String mdsDir : msdDirs) {
            if (!whiteListPackages.contains(mdsDir)) {
                whiteListPackages.add(mdsDir);
            }
        }

        List<String> cacheDirs = this.store.getCacheEntries();
        for (String cacheDir : cacheDirs) {
            if (!whiteListPaths.contains(cacheDir)) {
                whiteListPaths.add(cacheDir);
            }
        }
    }

    /**
     * Residual entries join installedPackages, skipping exact duplicates.
     */
    private void mergeAdLists() {
        List<String> adDirs = this.store.getResidualEntries();
        for (String adDir : adDirs) {
            if (!installedPackages.contains(adDir)) {
                installedPackages.add(adDir);
            }
        }
    }

    private void loadConfigLists() {
        this.whiteListPaths.addAll(config.getHidePaths());
        this.whiteListPackages.addAll(config.getHidePackages());
    }

    private void loadConfigPackages() {
        this.installedPackages.addAll(config.getHideInstalledPackages());
    }

    private void loadPathLists() {
        loadConfigLists();
        mergeCacheLists();
    }

    private void loadPackageLists() {
        loadConfigPackages();
        mergeAdLists();
    }


    public List<String> getWhiteListPackages() {
        List<String> packages = new ArrayList<>();
        packages.addAll(this.whiteListPackages);
        return packages;
    }

    /**
     * E.g. volume "/storage/emulated/0" and path "/storage/emulated/0/Download" give "/Download".
     * A path under no volume is dropped. One under two volumes yields two suffixes.
     */
    public List<String> getPathSuffixes() {
        List<String> _whiteList = new ArrayList<>();
        _whiteList.addAll(this.whiteListPaths);
        for (String path : this.whiteListManager.getAllPaths()) {
            if (!_whiteList.contains(path)) {
                _whiteList.add(path);
            }
        }
        // paths relative to each storage volume root
        List<String> pathSuffixes = new ArrayList<>();
        for (int j = 0; j < _whiteList.size(); ++j) {
            String path = _whiteList.get(j);
            for (int i = 0; i < this.excludedPrefixes.size(); ++i) {
                String prefix = this.excludedPrefixes.get(i);
                if (path.startsWith(prefix))
                    pathSuffixes.add(path.substring(prefix.length()));
            }
        }
        return pathSuffixes;
    }


    /**
     * Keeps a scanned item out of later scans: its path goes into the white list of its kind
     * (type 8 ad, 16 APK, 2 residual, 128/256/4096 large file, the others cache; an app's system
     * cache under its "system_cache :" key), with the title the white-list screen shows. An item
     * without a path is not kept.
     */
    public void add(ScanItem item) {
        String path = item.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        switch (item.getItemType()) {
            case 8:
                whiteListManager.insertAdPath(item.getTitle(), path);
                break;
            case 16:
                whiteListManager.insertApkPath(path, item.getTitle());
                break;
            case 2:
                whiteListManager.insertResidualPath(item.getTitle(), path, item.getSummary());
                break;
            case 128:
            case 256:
            case 4096:
                whiteListManager.insertLargeFilePath(path);
                break;
            default:
                whiteListManager.insertCachePath(item.getName(), path, item.getPackageName(),
                        item.getSummary(), item.getTitle());
                break;
        }
    }

    /**
     * True only when both the local paths and the other manager are empty.
     */
    public boolean hasNoWhiteList() {
        return this.whiteListPaths.isEmpty() && this.whiteListManager.isEmpty();
    }

    /**
     * Local match is a case-insensitive prefix test. Otherwise the original-case path goes to the
     * other manager.
     */
    public boolean isWhiteListed(String path) {
        if (path == null)
            return false;
        String lowerPath = path.toLowerCase();
        for (String whilePath : this.whiteListPaths) {
            if (lowerPath.startsWith(whilePath.toLowerCase())) {
                return true;
            }
        }
        return this.whiteListManager.isInWhitelist(path);
    }

}
