/*
 * Builds a color filter that tints a drawable with the tint list's color for the drawable's
 * current state.
 */
package tint;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DrawableTint {
	@Nullable
	public static PorterDuffColorFilter createTintFilter(@NonNull Drawable tintedDrawable, @Nullable ColorStateList tintList, @Nullable PorterDuff.Mode tintMode) {
		// Returns null when either tint input is missing, so no filter is made.
		if (tintList == null || tintMode == null) {
			return null;
		}
		// States with no matching color fall back to transparent.
		final int color = tintList.getColorForState(tintedDrawable.getState(), Color.TRANSPARENT);
		return new PorterDuffColorFilter(color, tintMode);
	}
}
