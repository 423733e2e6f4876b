/*
 * Wraps Context.getDrawable so that a missing resource id returns null instead of throwing
 * Resources.NotFoundException. Any other exception still reaches the caller.
 */
package ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Drawable lookups that give null instead of failing. */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    public static Drawable resolveDrawable(Context context, int resId) {
        try {
            return context.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
