/*
 * Runs two app-wide float animations, a scale from 1 to 0.7 and a slide from 0 to 1, and passes
 * each frame's value to that animation's registered listeners. All state is static: one animator
 * and one listener list per animation, shared by every caller. A start call cancels a running
 * animator of the same kind and builds a new one. It then clears that kind's listener list before
 * starting, so listeners must be added after the start call. A release call cancels and detaches
 * the animator, sets the field to null and empties the listener list, which leaves the helper
 * ready for the next start.
 */
package app.util;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import android.view.animation.PathInterpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimatorHelper {
    /**
     * Replaced on every startScale and set to null by releaseScale, so holders of an old reference
     * may see a cancelled animator.
     */
    public static ValueAnimator scaleAnimator;
    public static ValueAnimator slideAnimator;

    /**
     * Plain ArrayLists with no locking; add, clear and the per-frame iteration are meant to run on
     * the thread that drives the animators.
     */
    private static List<ScaleListener> scaleListeners = new ArrayList<>();
    private static List<SlideListener> slideListeners = new ArrayList<>();

    public interface ScaleListener {
        void onScaleUpdate(float ratio);
    }


    public interface SlideListener {
        void onSlideUpdate(float ratio);
    }

    public static void addScaleListener(ScaleListener l) {
        // Null and duplicate listeners are ignored, so adding the same instance twice still gives
        // one callback per frame.
        if (l != null && !scaleListeners.contains(l)) {
            scaleListeners.add(l);
        }
    }

    public static void addSlideListener(SlideListener l) {
        if (l != null && !slideListeners.contains(l)) {
            slideListeners.add(l);
        }
    }

    public static void releaseAll() {
        releaseScale();
        releaseSlide();
    }


    public static void releaseScale() {
        if (scaleAnimator != null) {
            if (scaleAnimator.isRunning()) {
                scaleAnimator.cancel();
            }
            scaleAnimator.removeAllUpdateListeners();
            scaleAnimator = null;
        }

        scaleListeners.clear();
    }

    public static void releaseSlide() {
        if (slideAnimator != null) {
            if (slideAnimator.isRunning()) {
                slideAnimator.cancel();
            }
            slideAnimator.removeAllUpdateListeners();
            slideAnimator = null;
        }

        slideListeners.clear();
    }

    /**
     * The argument is used as the start delay; the animation itself always lasts 200 ms. For
     * example, startScale(300) waits 300 ms and then eases from 1 to 0.7 over 200 ms.
     */
    public static void startScale(long duration) {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }

        scaleAnimator = ValueAnimator.ofFloat(1F, 0.7F);
        scaleAnimator.setDuration(200);
        scaleAnimator.setStartDelay(duration);
        scaleAnimator.setInterpolator(new DecelerateInterpolator(2));
        // Drops every listener registered before this call; callers add theirs afterwards.
        scaleListeners.clear();
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = (float) animation.getAnimatedValue();
                for (ScaleListener l : scaleListeners) {
                    l.onScaleUpdate(current);
                }
            }
        });
        scaleAnimator.start();
    }

    /**
     * Starts after startDelay ms and runs 0 to 1 over 400 ms along the given cubic curve.
     */
    public static void startSlide(long startDelay) {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }


        slideAnimator = ValueAnimator.ofFloat(0F, 1F);
        slideAnimator.setDuration(400);
        slideAnimator.setInterpolator(new PathInterpolator(0.6F, 0.35F, 0.19F, 1F));
        slideAnimator.setStartDelay(startDelay);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = (float) animation.getAnimatedValue();
                for (SlideListener l : slideListeners) {
                    l.onSlideUpdate(current);
                }
            }
        });

        // Same rule as for scale: the list is emptied before start, so earlier registrations are
        // lost.
        slideListeners.clear();

        slideAnimator.start();
    }
}
