/*
 * Binds a header row built from a bare View: its height comes from the HeaderItem, and its content
 * description can be refreshed on its own.
 */
package app.scanlist;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.clean.model.HeaderItem;

public class HeaderViewHolder extends BaseViewHolder {

    public HeaderViewHolder(@NonNull View view) {
        super(view);
        view.setFocusable(true);
    }

    public void bind(HeaderItem item) {
        // A width of -1 is MATCH_PARENT, so the header spans the list and has the height given by
        // the item.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, item.height);
        itemView.setLayoutParams(layoutParams);
        updateDescription(item);
    }

    public void updateDescription(HeaderItem item) {
        // Called alone for the "headerDescription" payload, so the height is not reset.
        itemView.setContentDescription(item.description);
    }
}
