/*
 * Applies the two listener ratios to the views: the slide moves root up and fades anchor, and the
 * scale sets root's scale on both axes.
 */
package anim;

import android.view.View;

import app.util.AnimatorHelper;

/**
 * At the end of a clean the ball (the root view) moves up by startY while the anchor (the size
 * header) fades out, and then shrinks with the shared scale animator.
 */
public class BallFlyAnimator implements AnimatorHelper.SlideListener, AnimatorHelper.ScaleListener {
    private final View anchor;
    private final View root;
    private final int startY;

    public BallFlyAnimator(View anchor, View root, int startY) {
        this.anchor = anchor;
        this.root = root;
        this.startY = startY;
    }

    @Override
    public void onSlideUpdate(float ratio) {
        // With startY 200 and ratio 0.5, root sits 100 pixels up and anchor is half transparent.
        root.setTranslationY(-startY * ratio);
        anchor.setAlpha(1f - ratio);
    }

    @Override
    public void onScaleUpdate(float ratio) {
        root.setScaleX(ratio);
        root.setScaleY(ratio);
    }
}
