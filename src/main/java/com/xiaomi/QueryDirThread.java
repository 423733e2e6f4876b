/*
 * Looks up a display title for each directory path on a background thread and reports progress
 * through the query callback. It creates one cloud query and language tag, then for each path
 * announces the item, asks for clean items, picks a title and reports it, and finally signals the
 * end. The callback can end the loop early by returning true from onQueryItem.
 */
package com.xiaomi;

import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.cache.LanguageUtils;
import com.xiaomi.mecloud.CloudQuery;
import com.xiaomi.mecloud.core.CloudFactory;
import com.xiaomi.sdk.IQueryInfoCallback;

import java.util.Iterator;
import java.util.List;

class QueryDirThread extends Thread {
    final IQueryInfoCallback callback;
    final CleanService.KSCleanerImp cleaner;
    final List items;

    QueryDirThread(CleanService.KSCleanerImp owner, String threadName, IQueryInfoCallback callback, List items) {
        super(threadName);
        this.cleaner = owner;
        this.callback = callback;
        this.items = items;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        CloudQuery query = CloudFactory.createCloudQuery();
        String str = LanguageUtils.getAppLanguageTag();
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        query.isCancelled();
        query.isPathExcluded(str);
        query.isWhitelisted(sdcardPath);
        try {
            this.callback.onStartQuery(this.items.size());
            Iterator iterator = this.items.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                // A non-String element throws ClassCastException, which is not caught here and
                // ends the thread.
                String path = (String) iterator.next();
                // Counted before the callback, so the first path is reported as 1.
                index++;
                // A true answer ends the loop with no onQueryItemEnd for that path, but
                // onQueryFinish still runs.
                if (this.callback.onQueryItem(path, index)) {
                    break;
                }
                // Stays empty when the lookup returns null, no items, or none with a non-empty
                // title.
                String title = "";
                CloudQuery.CleanItem[] items = query.buildCleanItems(path, true, true, str);
                if (items != null) {
                    if (items.length > 0) {
                        // take the title of the last item that has one
                        for (int i = items.length - 1; i >= 0; i--) {
                            CloudQuery.CleanItem item = items[i];
                            if (item != null) {
                                CloudQuery.QueryState state = item.category;
                                if (state != null) {
                                    if (state.info != null) {
                                        if (!TextUtils.isEmpty(item.category.info.title)) {
                                            title = item.category.info.title;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                this.callback.onQueryItemEnd(path, title);
            }
            this.callback.onQueryFinish();
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
    }
}
