/*
 * Maps the style's animation type to a new IndicatorAnimation instance on each call, covering
 * every enum case without an else branch.
 */
package indicator.animation

import indicator.model.AnimationType
import indicator.model.StyleParams

fun createAnimation(style: StyleParams): IndicatorAnimation {
    return when (style.animationType) {
        AnimationType.SLIDER -> SliderAnimation(style)
        AnimationType.SCALE -> ScaleAnimation(style)
        AnimationType.WORM -> WormAnimation(style)
    }
}
