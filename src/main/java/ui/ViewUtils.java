/*
 * Installs a touch listener that lowers a view's alpha on press and restores full opacity on
 * release or cancel.
 */
package ui;

import android.view.MotionEvent;
import android.view.View;

/** Small view behaviours of the popups. */
public final class ViewUtils {
    private static final float PRESSED_ALPHA = 0.6f;

    private ViewUtils() {
    }

    /** The view dims while pressed; its click handling is left as it is. */
    public static void applyTouchEffect(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(PRESSED_ALPHA);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
                // Moves leave the alpha as it is, so a finger sliding off the view keeps it dimmed
                // until up or cancel.
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click and press
            // handling still run. Calling this replaces any touch listener set earlier.
            return false;
        });
    }
}
