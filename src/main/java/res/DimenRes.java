/*
 * Static copies of two generated dimension resource ids; the private constructor prevents
 * instances.
 */
package res;

import com.miui.cleaner.go.R;

/** Resources of the menu popup (app/menu/popup). */
public final class DimenRes {
    public static final int popupEdgeMargin = R.dimen.popup_edge_margin;
    public static final int popupHeaderTopMargin = R.dimen.popup_header_top_margin;

    private DimenRes() {
    }
}
