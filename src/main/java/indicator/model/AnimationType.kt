/*
 * Constant order fixes the ordinals: SLIDER 0, SCALE 1, WORM 2.
 */
package indicator.model

/** The page indicator's animation kinds, one IndicatorAnimation each (see createAnimation). */
enum class AnimationType {
    SLIDER,
    SCALE,
    WORM
}
