/*
 * Wraps an LruCache of Bitmaps behind the ObjectCache interface. Keys are cast to String and
 * values to Bitmap. Reads never return a recycled bitmap, and explicit removal also recycles the
 * bitmap.
 */
package com.xiaomi.func.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Collection;

public class BitmapCache implements ObjectCache {
    public static final String DEFAULT_KEY_PREFIX = "do";
    private LruCache cache;

    public BitmapCache(int maxSize) {
        // maxSize is measured in the units SizedLruCache.sizeOf returns, which is bitmap bytes,
        // not entry count.
        this.cache = new SizedLruCache(this, maxSize);
    }

    @Override
    public void remove(Object key) {
        // A key that is not a String throws ClassCastException here. The same goes for get and
        // replace.
        removeAndRecycle((String) key);
    }

    @Override
    public Object get(Object key) {
        return getBitmap((String) key);
    }

    public String toString() {
        LruCache lruCache = this.cache;
        return lruCache != null ? lruCache.toString() : "Cache is empty";
    }

    @Override
    public boolean replace(Object key, Object value) {
        // Always returns true. An older bitmap under the same key is replaced but not recycled.
        return putBitmap((String) key, (Bitmap) value);
    }

    public synchronized void removeAndRecycle(String key) {
        Bitmap bmp = (Bitmap) this.cache.remove(key);
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    public boolean putBitmap(String key, Bitmap bitmap) {
        synchronized (this) {
            this.cache.put(key, bitmap);
        }
        return true;
    }

    public synchronized Bitmap getBitmap(String key) {
        Bitmap result = (Bitmap) this.cache.get(key);
        // A recycled bitmap still in the cache is reported as absent but is not removed.
        if (result == null || result.isRecycled()) {
            return null;
        }
        return result;
    }

    @Override
    public void clear() {
        this.cache.evictAll();
    }

    @Override
    public Collection values() {
        // Returns the values of a snapshot, so later cache changes do not affect the returned
        // collection.
        return this.cache.snapshot().values();
    }
}
