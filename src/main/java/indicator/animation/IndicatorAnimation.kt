/*
 * Defines what each indicator animation supplies: per-position coordinate and size, selection
 * updates, scroll progress input, and the rectangle to draw around a center point.
 */
package indicator.animation

import android.graphics.RectF
import indicator.model.Coordinate

interface IndicatorAnimation {
    fun getCoordinate(position: Int): Coordinate
    fun getItemSize(position: Int): Int
    fun setSelectedPosition(position: Int)
    fun setSelectingPosition(position: Int)
    fun onPageScrolled(position: Int, positionOffset: Float)
    fun calculateRect(x: Float, y: Float): RectF?

}
