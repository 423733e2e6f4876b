/*
 * Static copies of two generated drawable resource ids; the private constructor prevents
 * instances.
 */
package res;

import com.miui.cleaner.go.R;

/** Resources of the menu popup (app/menu/popup). */
public final class DrawableRes {
    public static final int popupBackground = R.drawable.popup_background;
    public static final int popupHeaderItemBackground = R.drawable.popup_header_item_background;

    private DrawableRes() {
    }
}
