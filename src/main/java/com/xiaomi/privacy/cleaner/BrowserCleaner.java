/*
 * Finds the device's system browser from a fixed priority list of package names, reads its visited
 * and search history into BrowserItems, adds entries from BrowserScanner, and deletes checked
 * items through BrowserDataRemover. Detection is static and cached: detectSystemBrowser sets
 * detectedBrowserPackage, historyUri and historyQueryPackage, which every instance then uses, and
 * scanSystemBrowser reads those fields only after findInstalledBrowser has triggered detection.
 * setScanMode must be called before scan to choose history, search or both. scan runs on the
 * calling thread, while clean starts one thread per checked item; items is guarded by locking on
 * the list itself.
 */
package com.xiaomi.privacy.cleaner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.browser.BrowserUris;
import com.xiaomi.cloudcfg.CloudCfgReader;
import com.xiaomi.cache3.PrivacyLogger;
import com.xiaomi.util.helper.network.NetworkUtils;
import com.xiaomi.packages.util.PackageInfoHelper;
import com.xiaomi.packages.util.PackageUtils;
import com.xiaomi.privacy.browser.BrowserDataRemover;
import com.xiaomi.privacy.browser.BrowserHistoryCleaner;
import com.xiaomi.privacy.browser.BrowserScanner;
import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.scanitem.BrowserItem;
import com.xiaomi.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.PrivacyManager;

public class BrowserCleaner extends AbstractCleaner {

    public static final String ANDROID_BROWSER_PACKAGE = "com.android.browser";
    public static final String GOOGLE_BROWSER_PACKAGE = "com.google.android.browser";
    public static final String SAMSUNG_BROWSER_PACKAGE = "com.sec.android.app.sbrowser";
    public static final String CHROME_PACKAGE = "com.android.chrome";
    public static final String HTC_BROWSER_PACKAGE = "com.htc.sense.browser";
    public static final String ASUS_BROWSER_PACKAGE = "com.asus.browser";

    /**
     * Priority order for detection: the first package here that is installed as a system package
     * becomes the system browser.
     */
    private static final String[] BROWSER_PACKAGES = {ANDROID_BROWSER_PACKAGE, SAMSUNG_BROWSER_PACKAGE, GOOGLE_BROWSER_PACKAGE, CHROME_PACKAGE, HTC_BROWSER_PACKAGE, ASUS_BROWSER_PACKAGE};
    /**
     * Used in place of BROWSER_PACKAGES when isChromeScanAllowed returns false.
     */
    private static final String[] BROWSER_PACKAGES_NO_CHROME = {ANDROID_BROWSER_PACKAGE, SAMSUNG_BROWSER_PACKAGE, GOOGLE_BROWSER_PACKAGE, HTC_BROWSER_PACKAGE, ASUS_BROWSER_PACKAGE};

    /**
     * Cached result of detectSystemBrowser, shared by all instances; it stays null while no listed
     * system browser is found, so detection is retried on the next call.
     */
    private static String detectedBrowserPackage = null;

    private static final Uri CHROME_HISTORY_URI = Uri.parse("content://com.android.chrome.browser/history");

    private static final Uri DEFAULT_HISTORY_URI = BrowserUris.bookmarksUri;
    private static final Uri SAMSUNG_HISTORY_URI = Uri.parse("content://" + SAMSUNG_BROWSER_PACKAGE + ".browser/history");
    private static final Uri HTC_HISTORY_URI = Uri.parse("content://" + HTC_BROWSER_PACKAGE + "/history");
    private static final Uri ASUS_HISTORY_URI = Uri.parse("content://com.asus.browser/history");

    /**
     * Content URI for history queries of browsers other than CHROME_PACKAGE; stays on the
     * bookmarks URI unless detection picks SAMSUNG_BROWSER_PACKAGE, or HTC or ASUS and their own
     * URI answers a query.
     */
    public static Uri historyUri = DEFAULT_HISTORY_URI;

    private static String historyQueryPackage = ANDROID_BROWSER_PACKAGE;

    Context context = null;
    private BrowserHistoryCleaner historyQuerier = null;
    private boolean stopped = false;
    /**
     * Found BrowserItems; writers and the counting methods lock on this list.
     */
    private ArrayList<BrowserItem> items = new ArrayList<>();
    BrowserDataRemover browserItemDeleter = null;

    public BrowserCleaner(Context context) {
        super(CLEANER_TYPE.BROWSER_CLEANER);
        this.context = context;
        historyQuerier = new BrowserHistoryCleaner(context);
        browserItemDeleter = new BrowserDataRemover(context);
    }

    /**
     * Probes custom with a full query: a returned cursor is closed at once and custom is used,
     * while a null cursor or a thrown exception falls back to defaultUri. The check after finally
     * still sees the closed cursor's reference, so closing does not change the outcome.
     */
    private static Uri chooseHistoryUri(Context context, Uri custom, Uri defaultUri) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(custom, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (c == null) {
            return defaultUri;
        } else {
            return custom;
        }
    }

    /**
     * True only when packageName equals the detected system browser; calling it runs detection if
     * nothing is cached.
     */
    public static boolean isDefaultBrowser(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        String default_browser = detectSystemBrowser(context);
        if (packageName.equals(default_browser)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Left at 0, neither history nor search is scanned, so scan reports only start and finish.
     */
    private int scanMode = 0;

    public static final int MODE_BOTH = 1;
    public static final int MODE_HISTORY = 2;
    public static final int MODE_SEARCH = 3;

    private boolean includesHistory() {
        return scanMode == MODE_HISTORY || scanMode == MODE_BOTH;
    }

    private boolean includesSearch() {
        return scanMode == MODE_SEARCH || scanMode == MODE_BOTH;
    }

    public void setScanMode(int mode) {
        scanMode = mode;
    }

    /**
     * Adds BrowserScanner results when PrivacyManager is enabled and the scan has not been
     * stopped. Each item is reported until stopped is set, but the whole list is still stored
     * afterwards.
     */
    private void scanHistoryItems() {
        if (!PrivacyManager.getInstance().isEnabled()) {
            return;
        }

        if (stopped) {
            return;
        }

        if (context == null) {
            return;
        }

        BrowserScanner browserScanner = new BrowserScanner();

        ArrayList<BrowserItem> recentHistory = browserScanner.scanBrowserData(context);
        if (recentHistory != null) {
            for (BrowserItem item : recentHistory) {
                if (listener != null && !stopped) {
                    listener.onPrivacyItemFound(this.getCleanerType(), item);
                }
            }

            synchronized (items) {
                items.addAll(recentHistory);
            }
        }
    }

    private static String[] getBrowserPackages(Context context) {
        return isChromeScanAllowed(context) ? BROWSER_PACKAGES : BROWSER_PACKAGES_NO_CHROME;
    }

    /**
     * Builds up to two items for the detected browser, visited history (priority 1) and search
     * history (priority 2), both checked and each only when its list is non-empty; they are stored
     * and reported only if no stop arrived while querying.
     */
    private void scanSystemBrowser(Context context) {
        BrowserItem historyItem = null;
        BrowserItem searchItem = null;

        if (stopped) return;

        // findInstalledBrowser calls isDefaultBrowser, which runs detectSystemBrowser, so
        // historyUri and historyQueryPackage are set before they are read below.
        PackageInfo packageInfo = findInstalledBrowser(context);
        if (packageInfo == null) {
            return;
        }

        // CHROME_PACKAGE always queries its own history provider; any other browser uses the URI
        // and package chosen during detection.
        boolean isChrome = packageInfo.packageName.equals(CHROME_PACKAGE);

        String queryPackage = isChrome ? CHROME_PACKAGE : historyQueryPackage;

        Uri cpUri = isChrome ? CHROME_HISTORY_URI : BrowserCleaner.historyUri;

        if (includesHistory()) {
            ArrayList visitedList = historyQuerier.getVisitedHistory(queryPackage, cpUri);
            if (visitedList != null && visitedList.size() > 0) {
                historyItem = new BrowserItem();
                historyItem.setTitle(packageInfo.packageName);
                historyItem.setVisible(true);
                historyItem.setSummary(this.context.getString(R.string.browser_scan_history_desc));
                historyItem.setItems(visitedList);
                historyItem.setPriority(1);
                historyItem.setChecked(true);
            }
        }

        if (includesSearch()) {
            List searchList = historyQuerier.getSearchHistory();
            if (searchList != null && searchList.size() > 0) {
                searchItem = new BrowserItem();

                searchItem.setTitle(packageInfo.packageName);
                searchItem.setSummary(this.context.getString(R.string.browser_search_history_desc));
                searchItem.setVisible(true);
                searchItem.setItems(searchList);
                searchItem.setPriority(2);
                searchItem.setChecked(true);

            }
        }

        if (stopped) return;

        // notify
        synchronized (items) {
            if (historyItem != null) {
                items.add(historyItem);
                if (listener != null) {
                    listener.onPrivacyItemFound(this.getCleanerType(), historyItem);
                }
            }

            if (searchItem != null) {
                items.add(searchItem);
                if (listener != null) {
                    listener.onPrivacyItemFound(this.getCleanerType(), searchItem);
                }
            }
        }
    }

    @Override
    public int getScannedCount() {
        return items.size();
    }

    @Override
    public int getTotalCount() {
        // Counts individual history entries across all items. Example: a checked item with 3
        // entries and an unchecked one with 2 give a total of 5, a cleaned count of 1 (items, not
        // entries) and a skipped count of 2.
        int count = 0;
        synchronized (items) {
            for (BrowserItem item : items) {
                if (item != null) {
                    if (item.getItems() != null) {
                        count += item.getItems().size();
                    }
                }
            }
        }
        return count;
    }

    @Override
    public int getCleanedCount() {
        int count = 0;
        synchronized (items) {
            for (BrowserItem item : items) {
                if (item != null) {
                    if (item.isChecked()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    @Override
    public int getSkippedCount() {
        int count = 0;
        synchronized (items) {
            for (BrowserItem item : items) {
                if (item != null) {
                    if (!item.isChecked()) {
                        if (item.getItems() != null) {
                            count += item.getItems().size();
                        }
                    }
                }
            }
        }
        return count;
    }

    @Override
    public int getFailedCount() {
        return getScannedCount();
    }

    @Override
    public void scan() {
        // Clears previous results and a prior stop, then scans the system browser before the
        // BrowserScanner results, which run only when history is included.
        items.clear();
        stopped = false;

        if (listener != null) {
            listener.onCleanStart(this.getCleanerType());
        }

        scanSystemBrowser(context);
        if (includesHistory()) {
            scanHistoryItems();
        }

        if (listener != null) {
            listener.onScanFinish(this.getCleanerType());
        }
    }

    @Override
    public void clean() {
        if (listener != null) {
            listener.onCleanStart(this.getCleanerType());
        }

        synchronized (items) {
            for (BrowserItem item : items) {
                // Each checked item is deleted on its own thread and reported as cleaned right
                // away, so onCleanFinish can fire before the deletions end.
                if (item.isChecked()) {
                    (new Thread(new BrowserDeleteTask(this, item))).start();
                    if (listener != null) {
                        listener.onPrivacyItemCleaned(this.getCleanerType(), item);
                    }
                }
            }
        }

        if (listener != null) {
            listener.onCleanFinish(this.getCleanerType());
        }
    }

    /**
     * Unlike clean, deletes the item on the caller's thread and then drops it from the list; the
     * listener hears of it before the deletion runs.
     */
    public void removeItem(BrowserItem item) {
        if (listener != null) {
            listener.onPrivacyItemCleaned(this.getCleanerType(), item);
        }
        browserItemDeleter.cleanBrowserItem(context, item);
        if (items == null) return;
        synchronized (items) {
            if (items.contains(item)) {
                items.remove(item);
            }
        }
    }

    public int getTotalSize() {
        int ret = 0;
        synchronized (items) {
            for (BrowserItem item : items) {
                ret += item.getItemCount();
            }
        }
        return ret;
    }

    /**
     * Returns the first installed browser package that is also the detected system browser.
     */
    public PackageInfo findInstalledBrowser(Context context) {
        // Walks the priority list and returns the first package that is installed and equals the
        // detected system browser; since only one package is detected, at most one can match.
        // Installation is looked up with the instance context, detection with the argument.
        for (String pkg : getBrowserPackages(context)) {
            PackageInfo found_brw_pkg = PackageInfoHelper.getPackageInfoOrNull(this.context, pkg);
            if (found_brw_pkg != null && BrowserCleaner.isDefaultBrowser(context, found_brw_pkg.packageName)) {
                return found_brw_pkg;
            }
        }
        return null;
    }

    @Override
    public void execute() {
        // Sets stopped, which scanSystemBrowser and scanHistoryItems check before starting and
        // before reporting results.
        stopped = true;
    }

    /**
     * Reads a comma-separated MCC list from the cloud config key disable_chrome_scan_mcc; when the
     * device MCC equals any trimmed entry, CHROME_PACKAGE is excluded. Example: config "310, 311"
     * with MCC 311 returns false. A missing config returns true and a null context returns false.
     */
    public static boolean isChromeScanAllowed(Context context) {

        if (context != null) {
            String disableChromeScanMccs = CloudCfgReader.getConfig("promotion_duba", "disable_chrome_scan_mcc", null);
            if (disableChromeScanMccs == null)
                return true;

            String[] mccs = disableChromeScanMccs.split(",");
            if (mccs != null && mccs.length > 0) {
                String mcc = NetworkUtils.getMcc(context);
                for (String element : mccs) {
                    if (element == null || mcc == null || !element.trim().equals(mcc))
                        continue;
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the cached package if one is set; otherwise takes, in priority order, the first
     * listed package that is installed and a system package, caches it and sets the history URI
     * and query package for it. Installed non-system packages are logged and passed over.
     */
    public static String detectSystemBrowser(Context context) {
        if (!TextUtils.isEmpty(detectedBrowserPackage)) {
            return detectedBrowserPackage;
        }

        for (String s : getBrowserPackages(context)) {
            if (context != null && PackageInfoHelper.hasPackage(context, s)) {
                if (PackageUtils.isSystemPackage(context, s)) {
                    detectedBrowserPackage = s;
                    // ANDROID_BROWSER_PACKAGE and GOOGLE_BROWSER_PACKAGE keep historyUri as it is;
                    // HTC and ASUS keep their own URI only if chooseHistoryUri can query it.
                    if (detectedBrowserPackage.equals(SAMSUNG_BROWSER_PACKAGE)) {
                        historyUri = SAMSUNG_HISTORY_URI;
                        historyQueryPackage = SAMSUNG_BROWSER_PACKAGE;
                    } else if (detectedBrowserPackage.equals(ANDROID_BROWSER_PACKAGE)) {
                        historyQueryPackage = ANDROID_BROWSER_PACKAGE;
                    } else if (detectedBrowserPackage.equals(GOOGLE_BROWSER_PACKAGE)) {
                        historyQueryPackage = GOOGLE_BROWSER_PACKAGE;
                    } else if (detectedBrowserPackage.equals(HTC_BROWSER_PACKAGE)) {
                        historyUri = chooseHistoryUri(context, HTC_HISTORY_URI, DEFAULT_HISTORY_URI);
                        historyQueryPackage = HTC_BROWSER_PACKAGE;
                    } else if (detectedBrowserPackage.equals(ASUS_BROWSER_PACKAGE)) {
                        historyUri = chooseHistoryUri(context, ASUS_HISTORY_URI, DEFAULT_HISTORY_URI);
                        historyQueryPackage = ASUS_BROWSER_PACKAGE;
                    }

                    PrivacyLogger.logPrivacy(new StringBuilder().append("System Browser : ").append(detectedBrowserPackage).toString());
                    break;
                } else {
                    PrivacyLogger.logPrivacy(new StringBuilder().append("UnSystem Browser : ").append(s).toString());
                }
            }

        }
        return detectedBrowserPackage;
    }

    /**
     * True for any package in the current browser list, found by binary search over a sorted copy,
     * or for any package BrowserScanner supports.
     */
    public static boolean isBrowserPackage(Context context, String packageName) {

        // sort a copy so the priority order of the shared package lists is kept
        String[] packages = BrowserCleaner.getBrowserPackages(context).clone();
        Arrays.sort(packages);
        if (Arrays.binarySearch(packages, packageName) >= 0) {
            return true;
        }

        return BrowserScanner.isSupportedBrowser(context, packageName);
    }
}
