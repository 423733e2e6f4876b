/*
 * Holds one tag key constant; the private constructor blocks instances.
 */
package app.res;

import com.miui.cleaner.go.R;

/** View tag keys of the app's own adapters. */
public final class ViewIds {
    public static final int viewHolderTag = R.id.view_holder_tag;

    private ViewIds() {
    }
}
