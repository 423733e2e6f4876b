package indicator.animation

import android.graphics.RectF
import indicator.model.Coordinate
import indicator.model.StyleParams

/**
 * The selected item shrinks from its full width and height to a dot of the indicator's radius as
 * the page scrolls away from it.
 */
class ScaleAnimation(private val styleParams: StyleParams) : IndicatorAnimation {

    private var selectedPosition: Int = 0
    private var selectingPosition = 0

    private var progress = 0f

    /**
     * One RectF is reused by every calculateRect call, so callers must copy it to keep a result.
     */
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

    override fun calculateRect(x: Float, y: Float): RectF? {
        val halfWidth = styleParams.attributes.width / 2f
        val halfHeight = styleParams.attributes.height / 2f
        val w = halfWidth + (radius - halfWidth) * progress
        val h = halfHeight + (radius - halfHeight) * progress
        rect.set(x - w, y - h, x + w, y + h)
        return rect
    }
}
