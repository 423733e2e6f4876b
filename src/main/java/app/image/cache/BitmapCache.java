/*
 * Declares a string-keyed store of bitmaps with lookup, insertion, removal and key listing.
 */
package app.image.cache;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
     Bitmap get(String internalKey);

     boolean put(String internalKey, Bitmap bitmap);

     Bitmap remove(String internalKey);

     Collection<String> keys();
}
