/*
 * Removes browser data described by BrowserItem and BrowserDataItem objects. Visible items go to
 * BrowserHistoryCleaner, chosen by priority. Hidden items are third-party browser files: the
 * item's title is the package name and its url is the file path, and they are routed to
 * BrowserScanner's per-browser clean methods. Single history and search entries go straight to the
 * cleaner built in the constructor.
 */
package com.xiaomi.privacy.browser;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.cache3.PrivacyLogger;
import com.xiaomi.privacy.scanitem.BrowserDataItem;
import com.xiaomi.privacy.scanitem.BrowserItem;

import shell.ShellExecutor;

public class BrowserDataRemover {
    private BrowserHistoryCleaner cleaner = null;

    /**
     * Priority 1 removes system browser history matching the title, and priority 2 removes
     * searches. Any other priority on a visible item does nothing.
     */
    public void cleanBrowserItem(Context context, BrowserItem item) {
        if (item == null) {
            return;
        }
        if (item.isVisible()) {
            if (item.getPriority() == 1) {
                cleaner.removeSysBrowserHistory(item.getTitle());
            } else if (item.getPriority() == 2) {
                cleaner.removeBrowserSearches();
            }
        } else {
            cleanUnsystemBrowserData(context, item);
        }
    }

    private boolean cleanUnsystemBrowserData(Context context, BrowserItem item) {
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return false;
        }
        String browserPath = item.getUrl();
        // The title must occur within the url path. Title com.android.chrome with url
        // .../com.android.chrome/app_chrome/Default/History passes. Otherwise nothing is deleted
        // and false is returned.
        if (!browserPath.contains(item.getTitle())) {
            return false;
        }
        String packageName = item.getTitle();
        cleanByPackage(context,packageName, browserPath);
        PrivacyLogger.logPrivacy("Delete UnSysBrowserData Over --> " + browserPath);
        return true;
    }

    /**
     * type carries the file path. A non-empty package that matches no branch is left alone. An
     * empty package name deletes the path directly through the shell.
     */
    private void cleanByPackage(Context context,String packageName, String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (!TextUtils.isEmpty(packageName)) {
            if (packageName.equals("com.opera.mini.android")) {
                BrowserScanner.cleanOperaMini(context, false, type);
            } else if (packageName.equals("com.oupeng.mini.android")) {
                BrowserScanner.cleanOperaMini(context,true, type);
            } else if (packageName.equals(BrowserScanner.OPERA_BROWSER_PACKAGE)) {
                BrowserScanner.cleanOperaBrowser(type);
            } else if (packageName.equals(BrowserScanner.OUPENG_BROWSER_PACKAGE)) {
                BrowserScanner.cleanOperaBrowser(type);
            } else if (packageName.equals(BrowserScanner.CHROME_PACKAGE)) {
                BrowserScanner.cleanChromeHistory(context,type);
            } else if (packageName.equals(BrowserScanner.UC_BROWSER_PACKAGE)) {
                BrowserScanner.cleanUCData(type);
            } else if (packageName.equals(BrowserScanner.QQ_BROWSER_PACKAGE)) {
                BrowserScanner.cleanQQBrowser(context,type);
            }
        } else {
            ShellExecutor.getInstance().deleteFile(type);
        }
    }

    public void removeItem(BrowserDataItem item) {
        cleaner.deleteHistoryItem(item);
    }

    public void eraseItem(BrowserDataItem item) {
        cleaner.deleteSingleSearchHistory(item);
    }

    public BrowserDataRemover(Context context) {
        cleaner = new BrowserHistoryCleaner(context);
    }
}
