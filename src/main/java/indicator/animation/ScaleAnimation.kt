/*
 * Delegates every IndicatorAnimation member to a SliderAnimation except the scroll handler and the
 * rectangle math. The scroll offset stored by onPageScrolled drives each later calculateRect,
 * which shrinks the selected item toward the dot radius.
 */
package indicator.animation

import android.graphics.RectF
import indicator.model.StyleParams

/**
 * The selected item shrinks from its full width and height to a dot of the indicator's radius as
 * the page scrolls away from it. Coordinates and item size are the slider's.
 */
class ScaleAnimation(private val styleParams: StyleParams) :
    IndicatorAnimation by SliderAnimation(styleParams) {

    private var progress = 0f

    /**
     * One RectF is reused by every calculateRect call, so callers must copy it to keep a result.
     */
    private val rect = RectF()
    private val radius = styleParams.radius

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        progress = positionOffset
    }

    override fun calculateRect(x: Float, y: Float): RectF? {
        val halfWidth = styleParams.attributes.width / 2f
        val halfHeight = styleParams.attributes.height / 2f
        // Each half size moves linearly to radius. Example: width 20, height 10, radius 4,
        // progress 0.5 give w=7 and h=4.5.
        val w = halfWidth + (radius - halfWidth) * progress
        val h = halfHeight + (radius - halfHeight) * progress
        rect.set(x - w, y - h, x + w, y + h)
        return rect
    }
}
