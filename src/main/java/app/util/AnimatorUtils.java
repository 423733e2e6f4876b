/*
 * Thin wrappers over single View, Window and Animator calls, each doing nothing when handed null.
 * setVisibility also skips the call when the view already has that visibility, and cancel skips an
 * animator that isn't running.
 */
package app.util;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Small null-safe view and animator helpers.
 */
public class AnimatorUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        // The window is checked as well, since an activity may have no window yet.
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void cancel(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public static void applyOverScrollMode(View view, int mode) {
        if (view != null) {
            view.setOverScrollMode(mode);
        }
    }
}
