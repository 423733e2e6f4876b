/*
 * Keeps the resource id as a constant; the private constructor blocks instances.
 */
package app.res;

import com.miui.cleaner.go.R;

/** Layouts that the app's own adapters inflate. */
public final class Layouts {
    public static final int dropDownItem = R.layout.icon_summary_drop_down_item;

    private Layouts() {
    }
}
