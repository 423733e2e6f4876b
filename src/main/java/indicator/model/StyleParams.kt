package indicator.model

/** How a page indicator looks: its animation, dot radius, item size and the selected item's shape. */
class StyleParams(
    val animationType: AnimationType,
    val radius: Float,
    val itemSize: Int,
    val attributes: Attributes
) {
    /** The selected item's place and size in pixels. */
    class Attributes(val coordinate: Coordinate, val width: Float, val height: Float)
}
