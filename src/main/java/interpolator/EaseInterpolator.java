/*
 * The super arguments are the cubic Bezier control points (0.25, 0.1) and (0.25, 1).
 */
package interpolator;

import android.view.animation.PathInterpolator;

/** Ease in and out (the standard 0.25, 0.1, 0.25, 1 curve). */
public class EaseInterpolator extends PathInterpolator {
    public EaseInterpolator() {
        super(0.25f, 0.1f, 0.25f, 1f);
    }
}
