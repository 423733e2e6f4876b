/*
 * Reads and deletes browser privacy data through content providers: visited pages with thumbnails,
 * past searches, and single or whole-history deletes. getVisitedHistory loads thumbnails from the
 * browser's images table into a shared cache, attaches them to visited rows by URL, and clears the
 * cache on every exit. needThumbnailDlKey records that a load was attempted, so repeated loads are
 * skipped until clearThumbnailCache resets it. ConfigHelper.useHistoryProvider chooses between
 * per-browser history providers and the older bookmarks table, where history and bookmarks share
 * rows. Before deleting rows, each delete path releases the WebIconDatabase icon of every matched
 * page URL.
 */
package com.xiaomi.privacy.browser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebIconDatabase;

import com.fenmevex.security.util.MiuiUtil;
import com.xiaomi.browser.BrowserUris;
import com.xiaomi.privacy.cleaner.BrowserCleaner;
import com.xiaomi.privacy.scanitem.BrowserDataItem;
import com.xiaomi.cache3.PrivacyLogger;
import com.xiaomi.common.config.ConfigHelper;
import androidx.collection.ArrayMap;

import java.util.ArrayList;

public class BrowserHistoryCleaner {
    /**
     * Shared history and bookmarks table: rows carry visits, date and a bookmark flag, so deletes
     * here must spare bookmarked rows.
     */
    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    private Context mContext;
    /**
     * Maps url_key strings to thumbnail byte arrays; it holds entries only while a
     * getVisitedHistory call runs.
     */
    private ArrayMap mThumbnailCache = new ArrayMap();
    /**
     * True once a thumbnail load has been tried, whether it succeeded or not, so a failed load is
     * not retried until the cache is cleared.
     */
    private boolean needThumbnailDlKey = false;

    public BrowserHistoryCleaner(Context context) {
        this.mContext = context;
    }

    // Loads the provider's thumbnails once, until the cache is cleared again.
    private synchronized boolean initThumIcon(String str) {
        if (this.needThumbnailDlKey) {
            return true;
        }
        Cursor query = null;
        try {
            query = this.mContext.getContentResolver().query(Uri.parse("content://" + str + "/images"), new String[]{"url_key", "thumbnail"}, null, null, null);
            // A null cursor means no such provider; the attempt still counts as done.
            if (query == null) {
                this.needThumbnailDlKey = true;
                return false;
            }
            while (query.moveToNext()) {
                String string = query.getString(query.getColumnIndex("url_key"));
                byte[] blob = query.getBlob(query.getColumnIndex("thumbnail"));
                // Rows with an empty key or a null blob are skipped, and a repeated key keeps the
                // last row's bytes.
                if (!TextUtils.isEmpty(string)) {
                    if (blob != null) {
                        this.mThumbnailCache.put(string, blob);
                    }
                }
            }
        } catch (Exception e) {
            PrivacyLogger.logPrivacy("Browser Analysis --> " + str + " initThumIcon faild! " + e.getMessage());
            if (query != null) {
                query.close();
            }
            // Entries read before the failure stay cached and are still used by the caller.
            this.needThumbnailDlKey = true;
            return false;
        } catch (Throwable th) {
            if (query != null) {
                query.close();
            }
            this.needThumbnailDlKey = true;
            throw th;
        }
        query.close();
        this.needThumbnailDlKey = true;
        return true;
    }

    private String resolveBrowserPackage(String str) {
        // The default browser is always read through the com.android.browser authority; any other
        // package is used as its own authority.
        return BrowserCleaner.isDefaultBrowser(this.mContext, str) ? "com.android.browser" : str;
    }

    private boolean isMiUi() {
        if (MiuiUtil.isMiui()) {
            return true;
        }
        return false;
    }

    /**
     * Returns one item per row with visits > 0, holding title, url, date, the cached thumbnail for
     * that url (null if none) and the resolved package as extra. The uri argument is used only
     * when the history provider is enabled. On an Exception it returns the items built so far.
     */
    public synchronized ArrayList getVisitedHistory(String str, Uri uri) {
        String packageName = resolveBrowserPackage(str);
        // The result is ignored: if loading fails, items simply get no thumbnail.
        initThumIcon(packageName);
        ArrayList arrayList = new ArrayList();
        Cursor query = null;
        try {
            Uri queryUri;
            if (ConfigHelper.useHistoryProvider()) {
                queryUri = uri;
            } else {
                queryUri = BOOKMARKS_URI;
            }
            // In the bookmarks table, "visits > 0" leaves out bookmarks that were never visited.
            query = this.mContext.getContentResolver().query(queryUri, new String[]{"url", "title", "date"}, "visits > 0", null, null);
            if (query != null) {
                while (query.moveToNext()) {
                    BrowserDataItem browserDataItem2 = new BrowserDataItem();
                    browserDataItem2.setTitle(query.getString(query.getColumnIndex("title")));
                    browserDataItem2.setUrl(query.getString(query.getColumnIndex("url")));
                    browserDataItem2.setTimestamp(query.getLong(query.getColumnIndex("date")));
                    browserDataItem2.setData((byte[]) this.mThumbnailCache.get(browserDataItem2.getUrl()));
                    // deleteHistoryItem later uses this extra as the provider authority.
                    browserDataItem2.setExtra(packageName);
                    arrayList.add(browserDataItem2);
                }
            }
        } catch (Exception exception) {
            PrivacyLogger.logPrivacy("Browser Analysis --> " + packageName + " getVistedHistory faild! " + exception.getMessage());
            if (query != null) {
                query.close();
            }
            // The cache is cleared on every exit, so the next call reloads it, possibly for
            // another package.
            clearThumbnailCache();
            return arrayList;
        } catch (Throwable th) {
            if (query != null) {
                query.close();
            }
            clearThumbnailCache();
            throw th;
        }
        if (query != null) {
            query.close();
        }
        clearThumbnailCache();
        return arrayList;
    }

    /**
     * Does nothing for a null item; otherwise it deletes every searches row whose search column
     * equals the item's url.
     */
    public void deleteSingleSearchHistory(BrowserDataItem browserDataItem) {
        if (browserDataItem == null) {
            return;
        }
        Uri.Builder buildUpon = BrowserUris.searchesUri.buildUpon();
        // The flag travels to the provider as a query parameter; its effect is up to the provider.
        buildUpon.appendQueryParameter("caller_is_syncadapter", "true");
        // The item's url holds the search text to match.
        String[] selectionArgs = new String[]{browserDataItem.getUrl()};
        PrivacyLogger.logPrivacy("do Browser deleteSingleSearchHistory --> " + browserDataItem.getTitle());
        this.mContext.getContentResolver().delete(buildUpon.build(), "search = ?", selectionArgs);
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows. Each row becomes an
     * item whose url is the search text. If the search column is missing, each row is skipped and
     * an empty list is returned. On an Exception it returns the partial list, or null if the
     * failure came before the list was made.
     */
    public ArrayList getSearchHistory() {
        ArrayList arrayList = null;
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(BrowserUris.searchesUri, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            arrayList = new ArrayList();
            int columnIndex = cursor.getColumnIndex(BrowserColumns.searchColumn);
            do {
                if (columnIndex >= 0) {
                    String string = cursor.getString(columnIndex);
                    BrowserDataItem browserDataItem = new BrowserDataItem();
                    browserDataItem.setUrl(string);
                    arrayList.add(browserDataItem);
                }
            } while (cursor.moveToNext());
            return arrayList;
        } catch (Exception exception) {
            exception.printStackTrace();
            return arrayList;
        } finally {
            if (cursor != null) {
                // Failures while closing the cursor are printed and swallowed, so they never
                // replace the return value.
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Resetting the flag here is what lets initThumIcon query the provider again.
     */
    private synchronized void clearThumbnailCache() {
        if (this.mThumbnailCache != null) {
            this.mThumbnailCache.clear();
        }
        this.needThumbnailDlKey = false;
    }

    /**
     * str is the page URL and str2 the browser authority (the item's extra); if either is empty,
     * nothing happens.
     */
    private void deleteUrlHistory(String str, String str2) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            String[] strArr = new String[]{str};
            if (ConfigHelper.useHistoryProvider()) {
                // Called before BrowserCleaner.historyUri is read below.
                BrowserCleaner.detectSystemBrowser(this.mContext);
                // If the per-URL delete removes nothing, the same URL is deleted from the history
                // behind historyUri instead. This is skipped when historyUri is the bookmarks table,
                // since that would also delete bookmarks.
                if (!deleteSingleUrlHistory(str2, false, str)) {
                    if (!BrowserCleaner.historyUri.equals(BOOKMARKS_URI)) {
                        deleteSingleUrlHistory(BrowserCleaner.historyUri.toString(), true, str);
                        return;
                    }
                    return;
                }
                return;
            }
            ContentResolver contentResolver = this.mContext.getContentResolver();
            Cursor query = null;
            try {
                // Without the history provider, the URL's rows are handled in the bookmarks table.
                query = contentResolver.query(BOOKMARKS_URI, new String[]{"_id", "url", "bookmark"}, "url = ?", strArr, null);
                // If no row has this URL, nothing is changed.
                if (query.moveToFirst()) {
                    WebIconDatabase instance = WebIconDatabase.getInstance();
                    boolean first = true;
                    StringBuffer stringBuffer2 = new StringBuffer();
                    // bookmarked rows are kept and only get their visit data reset
                    do {
                        String string = query.getString(query.getColumnIndex("url"));
                        if (query.getInt(query.getColumnIndex("bookmark")) == 1) {
                            if (first) {
                                first = false;
                            } else {
                                stringBuffer2.append(" OR ");
                            }
                            // Collects the ids of bookmarked rows into one OR filter, for example
                            // ids 3 and 7 give "( _id = 3 ) OR ( _id = 7 )".
                            stringBuffer2.append("( _id = ").append(query.getInt(query.getColumnIndex("_id"))).append(" )");
                        } else {
                            // Only non-bookmarked pages lose their cached icon.
                            instance.releaseIconForPageUrl(string);
                        }
                    } while (query.moveToNext());
                    // first stays true when no row was bookmarked, and then no update runs.
                    if (!first) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("visits", Integer.valueOf(0));
                        contentValues.put("date", Integer.valueOf(0));
                        contentResolver.update(BOOKMARKS_URI, contentValues, stringBuffer2.toString(), null);
                    }
                    // The "bookmark = 0" filter deletes only unbookmarked rows for this URL, and
                    // the deleted count is logged.
                    PrivacyLogger.logPrivacy("do Browser deleteSingleUrlHistory2 --> return " + contentResolver.delete(BOOKMARKS_URI, "bookmark = 0 AND url = ?", strArr) + " # " + str + " # " + str2);
                }
            } catch (Throwable th) {
                try {
                    // Every Throwable is logged and swallowed, and the cursor is closed in the
                    // finally block.
                    PrivacyLogger.logPrivacy("Browser deleteSingleUrlHistory --> faild! " + th.getMessage());
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }
                return;
            }
            query.close();
        }
    }

    public void deleteHistoryItem(BrowserDataItem browserDataItem) {
        if (browserDataItem != null) {
            // The extra written by getVisitedHistory supplies the authority for the delete.
            deleteUrlHistory(browserDataItem.getUrl(), browserDataItem.getExtra());
        }
    }

    /**
     * Tries sources in a fixed order and stops at the first one that deletes rows:
     * "com.android.browser", then "browser", then the given authority, then
     * BrowserCleaner.historyUri as a full URI unless it is the bookmarks table. Any Throwable is
     * logged rather than thrown.
     */
    public void removeSysBrowserHistory(String str) {
        try {
            PrivacyLogger.logPrivacy("begin Remove SysBrowserHistory --> auth = " + str);
            boolean deleted = deleteHistoryFromProvider("com.android.browser", false);
            if (!deleted) {
                deleted = deleteHistoryFromProvider("browser", false);
            }
            if (!deleted) {
                deleted = deleteHistoryFromProvider(str, false);
            }
            // Skipping the bookmarks table keeps this delete-all from also removing bookmarks.
            if (!deleted && !BrowserCleaner.historyUri.equals(BOOKMARKS_URI)) {
                deleted = deleteHistoryFromProvider(BrowserCleaner.historyUri.toString(), true);
            }
            // The outcome is logged only on MIUI; the deletes above run either way.
            if (isMiUi()) {
                PrivacyLogger.logPrivacy("do Remove SysBrowserHistory --> isMiUi ret = " + deleted);
            }
        } catch (Throwable th) {
            PrivacyLogger.logPrivacy("Remove SysBrowserHistory --> faild! " + th.getMessage());
            th.printStackTrace();
        }
    }

    private boolean deleteHistoryFromProvider(String str, boolean z) {
        Cursor query = null;
        try {
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            Uri parse;
            if (z) {
                parse = Uri.parse(str);
            } else {
                parse = Uri.parse("content://" + str + "/history?caller_is_syncadapter=true");
            }
            ContentResolver contentResolver = this.mContext.getContentResolver();
            query = contentResolver.query(parse, new String[]{"url"}, null, null, null);
            if (query != null && query.moveToFirst()) {
                WebIconDatabase instance = WebIconDatabase.getInstance();
                do {
                    // Column 0 is url, the only column in the projection.
                    instance.releaseIconForPageUrl(query.getString(0));
                } while (query.moveToNext());
                // A null selection deletes every row behind the URI.
                return contentResolver.delete(parse, null, null) > 0;
            }
            return false;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Builds the URI as deleteHistoryFromProvider does, from str and z, but matches only rows
     * whose url equals str2. Returns true only if at least one matching row was deleted; false
     * tells deleteUrlHistory to try historyUri.
     */
    private boolean deleteSingleUrlHistory(String str, boolean z, String str2) {
        Cursor query = null;
        try {
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            Uri parse;
            if (z) {
                parse = Uri.parse(str);
            } else {
                parse = Uri.parse("content://" + str + "/history?caller_is_syncadapter=true");
            }
            String[] strArr = new String[]{str2};
            ContentResolver contentResolver = this.mContext.getContentResolver();
            query = contentResolver.query(parse, new String[]{"url"}, "url = ?", strArr, null);
            if (query != null && query.moveToFirst()) {
                WebIconDatabase instance = WebIconDatabase.getInstance();
                do {
                    // Releases the icon for each matched row before the rows are deleted.
                    instance.releaseIconForPageUrl(query.getString(0));
                } while (query.moveToNext());
                int delete = contentResolver.delete(parse, "url = ?", strArr);
                PrivacyLogger.logPrivacy("do Browser deleteSingleUrlHistory1 --> return " + delete + " # " + str2 + " # " + str);
                return delete > 0;
            }
            return false;
        } catch (Exception exception) {
            PrivacyLogger.logPrivacy("Browser deleteSingleUrlHistory --> faild! " + exception.getMessage());
            exception.printStackTrace();
            return false;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Deletes every saved search, but only on MIUI; elsewhere it only logs the start.
     */
    public void removeBrowserSearches() {
        try {
            PrivacyLogger.logPrivacy("begin removeBrowserSearches Remove SysBrowserHistory");
            if (isMiUi()) {
                Uri.Builder buildUpon = BrowserUris.searchesUri.buildUpon();
                buildUpon.appendQueryParameter("caller_is_syncadapter", "true");
                PrivacyLogger.logPrivacy("Remove SysBrowserSearches --> OK isMiX()=true " + this.mContext.getContentResolver().delete(buildUpon.build(), null, null));
            }
        } catch (Exception e) {
            PrivacyLogger.logPrivacy("Remove SysBrowserSearches --> faild! " + e.getMessage());
            e.printStackTrace();
        }
    }
}
