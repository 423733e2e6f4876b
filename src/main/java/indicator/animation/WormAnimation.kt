/*
 * Draws a worm-like indicator rectangle that stretches right during the first half of a scroll and
 * then pulls its left edge in. onPageScrolled stores the offset as progress, and calculateRect
 * turns it into one reused RectF around the given center.
 */
package indicator.animation

import android.graphics.RectF
import indicator.model.Coordinate
import indicator.model.StyleParams

class WormAnimation(private val styleParams: StyleParams) : IndicatorAnimation {

    private var selectedPosition: Int = 0
    private var selectingPosition = 0

    private var progress = 0f

    private val rect = RectF()
    private val radius = styleParams.radius


    override fun getCoordinate(position: Int): Coordinate {
        return styleParams.attributes.coordinate
    }

    override fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    override fun setSelectingPosition(position: Int) {
        this.selectingPosition = position
    }

    override fun getItemSize(position: Int): Int {
        return styleParams.itemSize
    }

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        selectedPosition = position
        progress = positionOffset
    }

    /**
     * With radius 8, width 20 and x 100: progress 0.25 gives left 90, right 114; progress 0.5
     * gives 90 and 118; progress 0.75 gives 94 and 118; progress 1 gives 98 and 118, back to width
     * 20.
     */
    override fun calculateRect(x: Float, y: Float): RectF? {
        rect.top = y - (styleParams.attributes.height / 2f)
        // The right edge's offset is capped at radius, reached at progress 0.5.
        rect.right = x + (progress * radius * 2).coerceAtMost(radius) + (styleParams.attributes.width / 2f)
        rect.bottom = y + (styleParams.attributes.height / 2f)
        // The left edge stays put until progress passes 0.5, because the clamp holds negative
        // offsets at 0.
        rect.left = x + (radius * 2 * ((progress - 0.5f))).coerceAtLeast(0f) - (styleParams.attributes.width / 2f)

        return rect
    }

}
