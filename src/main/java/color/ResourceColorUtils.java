/*
 * Static colour helpers: a stored-colour lookup, plus blending and compositing that delegate to
 * AndroidX ColorUtils.
 */
package color;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import prefs.PrefsReader;

/** Colour helpers of the overlay: stored colours and blending. */
public final class ResourceColorUtils {

    private ResourceColorUtils() {
    }

    /** The colour stored in the default preferences under key, or defColor. */
    @ColorInt
    public static int getColor(Context context, String key, @ColorInt int defColor) {
        return PrefsReader.getInt(context, key, defColor);
    }

    /** from blended toward to by ratio (0 keeps from, 1 gives to). */
    @ColorInt
    public static int mixColors(@ColorInt int from, @ColorInt int to, float ratio) {
        // Each channel, alpha included, is interpolated and then truncated. For example,
        // 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
        return ColorUtils.blendARGB(from, to, ratio);
    }

    /** The translucent tint drawn over color. */
    @ColorInt
    public static int applyTint(@ColorInt int color, @ColorInt int tint) {
        // Alpha-composites tint over color. For example, tint 0x80FFFFFF over opaque black
        // 0xFF000000 gives 0xFF808080; an opaque color always yields an opaque result.
        return ColorUtils.compositeColors(tint, color);
    }
}
