/*
 * Adapter that hides the single item with CATEGORY_SYSTEM order and keeps it, so ListMenuPopup can
 * show it as a header.
 */
package app.menu.popup;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import popup.BaseMenuPresenter;

/** Menu adapter that takes the item with CATEGORY_SYSTEM order out of the list. */
class SystemMenuItemCapture extends BaseMenuPresenter {

    protected SystemMenuItemCapture(Context ctx, Menu menu) {
        super(ctx, menu);
    }

    @Override
    protected boolean shouldShowItem(MenuItem item) {
        // Only an item the superclass would already show can be captured.
        boolean consumed = super.shouldShowItem(item);
        if (consumed && item.getOrder() == Menu.CATEGORY_SYSTEM) {
            // A second such item throws IllegalStateException instead of replacing the first.
            if (systemItem != null) {
                throw new IllegalStateException(
                        "Only one menu item is allowed to have CATEGORY_SYSTEM order!");
            }
            systemItem = item;
            return false;
        }

        return consumed;
    }

    /**
     * Null until a visible item with CATEGORY_SYSTEM order has passed through shouldShowItem.
     */
    MenuItem getSystemItem() {
        return systemItem;
    }

    private MenuItem systemItem;
}
