/*
 * The super arguments are the cubic Bezier control points (0.4, 0) and (0.2, 1), from (0,0) to
 * (1,1).
 */
package interpolator;

import android.view.animation.PathInterpolator;

/** Slow start, quick middle, gentle stop, for the scroll-down arrow's moves. */
public class TranslateInterpolator extends PathInterpolator {
    public TranslateInterpolator() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
