/*
 * Caches one NativeAdLoader per item url for a list of ad configs. updateConfigs compares the new
 * list with the stored one and empties the cache when they differ. It then creates or reuses a
 * loader for each item and collects the urls that got none in failedNames. getLoader looks loaders
 * up by url, clearLoaders empties the cache, and releaseLoaders unregisters each cached loader's
 * adapter listener but leaves the loader cached.
 */
package ads.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoaderFactory;
import model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeAdLoaderMap {
    /**
     * 保存广告加载类
     */
    private final Map<String, NativeAdLoader> loaderCache = new ConcurrentHashMap<>();

    /**
     * 保存失败的广告名称
     */
    private final List<String> failedNames = new ArrayList<>();

    /**
     * 列表的配置项
     */
    private List<Item> configs = new ArrayList<>();

    /**
     * Compares in order, matching url and description case-insensitively; a null url or
     * description in the old list counts as a change.
     */
    private boolean isSameConfigs(List<Item> _old, List<Item> _new) {
        if (_old.size() != _new.size()) {
            return false;
        }

        for (int i = 0; i < _new.size(); i++) {
            Item oldItem = _old.get(i);
            Item newItem = _new.get(i);

            if (oldItem.url == null || oldItem.description == null || !oldItem.url.equalsIgnoreCase(newItem.url) ||
                    !oldItem.description.equalsIgnoreCase(newItem.description)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取或者创建loader
     */
    NativeAdLoader getOrCreateLoader(Context context, Item item) {
        // Items without a url or without a score get no loader and are reported as failed by
        // updateConfigs.
        if (item == null || TextUtils.isEmpty(item.url) || !item.hasScore()) {
            return null;
        }

        if (loaderCache.containsKey(item.url)) {
            return loaderCache.get(item.url);
        }

        // The factory result is cached only when non-null, so a failed creation is retried on the
        // next call.
        NativeAdLoader loader = (NativeAdLoader) NativeAdLoaderFactory.getInstance().createNativeAd(context, item);
        if (loader != null) {
            synchronized (loaderCache) {
                loaderCache.put(item.url, loader);
            }
        }

        return loader;
    }

    /**
     * 获取loader
     */
    public NativeAdLoader getLoader(String url) {
        if (loaderCache.containsKey(url)) {
            return loaderCache.get(url);
        }

        return null;
    }

    /**
     * 清空loader缓存列表
     */
    public void clearLoaders() {
        synchronized (loaderCache) {
            loaderCache.clear();
        }
    }

    /**
     * 更新配置项
     */
    void updateConfigs(Context context, List<Item> configs) {
        // loader可以复用
        if (!isSameConfigs(configs, this.configs)) {
            // A list equal to the stored one, even if differing only in letter case, keeps its
            // loaders; any other list drops every cached loader before items are processed.
            this.configs = configs;
            synchronized (loaderCache) {
                loaderCache.clear();
            }
        }

        // Rebuilt on every call, so failedNames reflects only the latest config list.
        failedNames.clear();

        for (Item config : configs) {
            NativeAdLoader l = this.getOrCreateLoader(context, config);
            // getOrCreateLoader has already cached a new loader, so this put stores the same
            // instance again under its url.
            if (!TextUtils.isEmpty(config.url) && l != null) {
                synchronized (loaderCache) {
                    loaderCache.put(config.url, l);
                }
            }

            if (l == null) {
                // An item with a null or empty url is also recorded here.
                this.failedNames.add(config.url);
            }
        }

        MLog.i("NativeAdLoaderMap", "mConfigBeans size: " + configs.size() +
                " ,mLoaderCacheMap size: " + this.loaderCache.size());
    }

    List<String> getFailedNames() {
        // Returns the live list, which the next updateConfigs call clears.
        return failedNames;
    }

    public void releaseLoaders() {
        synchronized (loaderCache) {
            // Loaders stay cached after unregistering; clearLoaders is what removes them.
            for (Map.Entry<String, NativeAdLoader> entry : loaderCache.entrySet()) {
                String key = entry.getKey();
                NativeAdLoader l = loaderCache.get(key);
                if (l != null) {
                    l.unregisterAdapterListener();
                }
            }
        }
    }
}
