/*
 * Slides a fixed-size indicator rectangle to the right as a page scroll advances. onPageScrolled
 * stores the offset as progress, and calculateRect uses it to place one reused RectF around the
 * given center.
 */
package indicator.animation

import android.graphics.RectF
import indicator.model.Coordinate
import indicator.model.StyleParams

class SliderAnimation(private val styleParams: StyleParams) : IndicatorAnimation {

    private var selectedPosition: Int = 0
    private var selectingPosition = 0

    private var progress = 0f

    /**
     * The same RectF is mutated and returned on every call, so a caller must read it before the
     * next calculateRect.
     */
    private val rect = RectF()
    private val radius = styleParams.radius


    /**
     * Every position gets the same coordinate and size, taken from the style.
     */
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

    override fun calculateRect(x: Float, y: Float): RectF? {
        // For progress from 0 to 1, both edges move right by radius times progress. Example:
        // radius 8, width 20, height 10, center (100, 50), progress 0.5 gives left 94, right 114,
        // top 45, bottom 55.
        rect.left = (radius * progress).coerceAtLeast(0f) + x - (styleParams.attributes.width / 2f)
        rect.top = y - (styleParams.attributes.height / 2f)
        rect.right =
            x + (progress * radius).coerceAtMost(radius) + (styleParams.attributes.width / 2f)
        rect.bottom = y + (styleParams.attributes.height / 2f)

        return rect
    }


}
