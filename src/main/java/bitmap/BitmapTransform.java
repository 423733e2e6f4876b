/*
 * Contract for a function that turns one Bitmap into another.
 */
package bitmap;

import android.graphics.Bitmap;

public interface BitmapTransform {
    Bitmap apply(Bitmap inputBitmap);
}
