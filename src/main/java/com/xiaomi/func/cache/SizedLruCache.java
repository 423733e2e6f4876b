/*
 * Sizes LruCache entries by the bytes each Bitmap holds, so the cache limit is in bytes. It is
 * used by BitmapCache.
 */
package com.xiaomi.func.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

class SizedLruCache extends LruCache {
    final BitmapCache owner;

    SizedLruCache(BitmapCache bitmapCache, int i) {
        super(i);
        this.owner = bitmapCache;
    }

    protected int sizeOfBitmap(String key, Bitmap bitmap) {
        if (bitmap != null) {
            // Row count times bytes per row. For example, 40 rows of 160 bytes count as 6400.
            return bitmap.getHeight() * bitmap.getRowBytes();
        }
        return 0;
    }

    @Override // android.util.LruCache
    protected int sizeOf(Object obj, Object obj2) {
        return sizeOfBitmap((String) obj, (Bitmap) obj2);
    }
}
