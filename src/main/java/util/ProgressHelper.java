/*
 * Moves a float from 0 to 1 over 3000 ms with a ValueAnimator and passes each animated value to
 * the listener. The started animator is returned, so the caller keeps a handle to it.
 */
package util;

import android.animation.ValueAnimator;

/** Runs a progress from 0 to 1 over the clean animation (3 s) and reports each step. */
public class ProgressHelper {
    private static final long DURATION = 3000;

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public static ValueAnimator start(ProgressListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> listener.onProgress((float) a.getAnimatedValue()));
        animator.start();
        return animator;
    }
}
