/*
 * Static copy of one generated layout resource id.
 */
package res;

import com.miui.cleaner.go.R;

/** Resources of the menu popup (app/menu/popup). */
public final class LayoutRes {
    public static final int popupHeader = R.layout.popup_header;

    private LayoutRes() {
    }
}
