/*
 * Answers storage questions for a path by asking a CloudQuery for CleanItem entries and filtering
 * them with isWritableVolume. One lazily created instance owns the single CloudQuery from
 * CloudFactory. The two lookups pass different last arguments to buildCleanItems.
 */
package com.xiaomi.byte_.storage;

import android.text.TextUtils;

import com.xiaomi.mecloud.CloudQuery;
import com.xiaomi.mecloud.CloudQuery.CleanItem;
import com.xiaomi.mecloud.core.CloudFactory;

public class StoragePathFinder {
    private final CloudQuery storage = CloudFactory.createCloudQuery();

    /**
     * JVM class initialization builds the instance once, on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final StoragePathFinder INSTANCE = new StoragePathFinder();
    }

    public static StoragePathFinder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isSupported() {
        return true;
    }

    private StoragePathFinder() {
    }

    public boolean hasUsableStorage(String path) {
        CleanItem[] items = storage.buildCleanItems(path, true, true, storage.getQueryId());
        if (items == null || items.length == 0) {
            return false;
        } else {
            for (int i = 0; i < items.length; i ++) {
                CleanItem item = items[i];
                // An item counts when it has no info, an empty icon URL, or an icon URL that lacks
                // "backup" once lower-cased, so a URL ending in Backup.png is skipped.
                if (isWritableVolume(item) && (item.category.info == null || TextUtils.isEmpty(item.category.info.iconUrl) || !item.category.info.iconUrl.toLowerCase().contains("backup"))) {
                    return true;
                }
            }
            return false;
        }
    }

    public String getStoragePath(String path) {
        CleanItem[] itemArr = storage.buildCleanItems(path, true, true, storage.getCachePath());
        if (itemArr == null || itemArr.length == 0) {
            return null;
        }
        // Search from the last item backwards
        for (int i = itemArr.length - 1; i >= 0; i--){
            CleanItem item = itemArr[i];
            // The backward scan makes the last match win: qualifying summaries "a" then "b" yield
            // "b".
            if (isWritableVolume(item) && item.category.info != null && !TextUtils.isEmpty(item.category.info.summary)) {
                return item.category.info.summary;
            }
        }
        return null;
    }

    private boolean isWritableVolume(CleanItem item) {
        // Needs a non-null item and category, a size of exactly 0 and a category state of 2.
        return (item != null && item.size == 0 && item.category != null && item.category.state == 2);
    }
}
