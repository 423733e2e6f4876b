/*
 * Tints colours that equal the configured surface colour with an overlay whose strength grows
 * logarithmically with a pixel offset. Settings are read from preferences by the Context
 * constructor or passed straight to the other one, and every field is final afterwards.
 * overlayIfSurface is the entry point: it checks the enabled flag and the surface match, then
 * calls applyOverlay. applyOverlay takes its mix ratio from calculateOverlayAlpha, adds an
 * optional faint tint and restores the input's own alpha.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import color.ResourceColorUtils;
import keys.PrefKeys;
import prefs.PrefsReader;

/** 颜色叠加工具，根据像素距离为与背景色相同的颜色叠加蒙版 */
public class ColorOverlay {

    /**
     * enabled, overlayColor, tintColor and surfaceColor are read once here. A tintColor of 0 turns
     * the tint step in applyOverlay off, and density converts the pixel offset to dp.
     */
    private final boolean enabled;
    private final int overlayColor;
    private final int tintColor;
    private final int surfaceColor;
    private final float density;

    /**
     * Missing preferences give a disabled overlay and colours of 0. The density comes from the
     * context's display metrics.
     */
    public ColorOverlay(@NonNull Context context) {
        this(
                PrefsReader.getBoolean(context, PrefKeys.OVERLAY_ENABLED, false),
                ResourceColorUtils.getColor(context, PrefKeys.OVERLAY_COLOR, 0),
                ResourceColorUtils.getColor(context, PrefKeys.TINT_COLOR, 0),
                ResourceColorUtils.getColor(context, PrefKeys.SURFACE_COLOR, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ColorOverlay(boolean enabled, @ColorInt int overlayColor, @ColorInt int tintColor,
            @ColorInt int surfaceColor, float density) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.tintColor = tintColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    /**
     * Rounds to 5. It is used as the alpha component of the tint colour passed to applyTint, so
     * the tint stays very faint.
     */
    private static final int BLEND_WEIGHT = (int) Math.round(5.1000000000000005);

    /**
     * 根据像素距离计算叠加透明度
     *
     * @param offsetPixel 像素距离
     * @return 计算后的叠加透明度
     */
    public float calculateOverlayAlpha(float offsetPixel) {
        // A zero or negative density or offset yields no overlay. This also keeps the division
        // below from using a zero density.
        if (density <= 0 || offsetPixel <= 0) {
            return 0.0f;
        }
        // Example: offset 30 px at density 3 gives 10 dp, so p = ln 11 ≈ 2.398. The result is
        // (2.398 × 4.5 + 2) / 100 ≈ 0.128. The cap of 1.0 is reached only at very large offsets.
        float p = (float) Math.log1p(offsetPixel / density);
        return Math.min((p * 4.5f + 2.0f) / 100.0f, 1.0f);
    }

    /**
     * 对传入的颜色应用颜色叠加。
     * @param originalColor 原始颜色
     * @param offsetPixel 像素距离
     * @return 应用了颜色叠加后的颜色
     */
    @ColorInt
    public int applyOverlay(@ColorInt int originalColor, float offsetPixel) {
        float overlayAlpha = calculateOverlayAlpha(offsetPixel);
        int alpha = Color.alpha(originalColor);
        // Mixing is done on a fully opaque copy, so the overlay ratio alone sets the result. The
        // original alpha is put back at the end.
        int opaqueColor = ColorUtils.setAlphaComponent(originalColor, 255);
        int mixedColor = ResourceColorUtils.mixColors(opaqueColor, overlayColor, overlayAlpha);

        // The tint is added only when some overlay was actually applied and a non-zero tint colour
        // is configured.
        if (overlayAlpha > 0 && tintColor != 0) {
            mixedColor = ResourceColorUtils.applyTint(
                    mixedColor, ColorUtils.setAlphaComponent(tintColor, BLEND_WEIGHT));
        }
        return ColorUtils.setAlphaComponent(mixedColor, alpha);
    }

    private boolean matchesSurface(@ColorInt int originalColor) {
        // Only the RGB channels of the input are compared, by forcing its alpha to 255. A
        // surfaceColor whose own alpha is not 255 can therefore never match.
        return ColorUtils.setAlphaComponent(originalColor, 255) == surfaceColor;
    }

    /**
     * 如果原始颜色和当前背景颜色一致，则根据像素距离进行颜色叠加。
     *
     * @param rawColor    原始颜色
     * @param offsetPixel 像素距离
     * @return 控件实际颜色
     */
    @ColorInt
    public int overlayIfSurface(@ColorInt int rawColor, float offsetPixel) {
        // The raw colour is returned unchanged when the feature is off or the colour differs from
        // the surface.
        if (enabled && matchesSurface(rawColor)) {
            return applyOverlay(rawColor, offsetPixel);
        }
        return rawColor;
    }

    /**
     * 判断当前颜色叠加功能是否启用
     */
    public boolean isEnabled() {
        return enabled;
    }
}
