package indicator.model

/** A point of the indicator, in pixels. */
class Coordinate(val x: Float, val y: Float)
