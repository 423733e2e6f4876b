/*
 * Checks that createAnimation returns the animation class matching the style's type. It then takes
 * a worm animation through two scroll offsets and checks the rectangle it computes.
 */
package indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import indicator.animation.AnimationFactoryKt;
import indicator.animation.IndicatorAnimation;
import indicator.animation.ScaleAnimation;
import indicator.animation.WormAnimation;
import indicator.model.AnimationType;
import indicator.model.Coordinate;
import indicator.model.StyleParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationFactoryTest {

    /**
     * Only the animation type changes between calls; the other values are the same for every style
     * built here.
     */
    private static StyleParams style(AnimationType type) {
        return new StyleParams(type, 10f, 20,
                new StyleParams.Attributes(new Coordinate(0f, 0f), 20f, 20f));
    }

    @Test
    public void createAnimationPicksTheTypeAndWormStretchesThenCatchesUp() {
        assertTrue(AnimationFactoryKt.createAnimation(style(AnimationType.SCALE)) instanceof ScaleAnimation);
        IndicatorAnimation worm = AnimationFactoryKt.createAnimation(style(AnimationType.WORM));
        assertTrue(worm instanceof WormAnimation);

        worm.onPageScrolled(0, 0.25f);
        // At offset 0.25 on page 0, the rectangle spans 90 to 115.
        RectF rect = worm.calculateRect(100f, 50f);
        assertEquals(90f, rect.left, 0.001f);
        assertEquals(115f, rect.right, 0.001f);

        worm.onPageScrolled(0, 0.75f);
        // At offset 0.75 it spans 95 to 120: both edges have moved right by 5, and the width is 25
        // both times.
        rect = worm.calculateRect(100f, 50f);
        assertEquals(95f, rect.left, 0.001f);
        assertEquals(120f, rect.right, 0.001f);
    }
}
