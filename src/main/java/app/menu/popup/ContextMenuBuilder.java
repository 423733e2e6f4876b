/*
 * Fills a menu from a view's context-menu callback and, if that adds any entries, opens a popup
 * for it. createContextPopup returns a d_2 helper bound to a window token. showContextPopup builds
 * a MenuPopupHelper, shows it at a point and keeps it in popup so close() can tear it down. The
 * header setters pass straight to the MenuBuilder superclass.
 */
package app.menu.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.EventLog;
import android.view.ContextMenu;
import android.view.View;

import miuix.appcompat.internal.view.menu.MenuBuilder;
import miuix.appcompat.internal.view.menu.d_2;

/** ContextMenu implementation. */
public class ContextMenuBuilder extends MenuBuilder implements ContextMenu {
    /**
     * Set only by showContextPopup; close() dismisses it and clears it.
     */
    MenuPopupHelper popup;

    public ContextMenuBuilder(Context context) {
        super(context);
    }

    public d_2 createContextPopup(View v, IBinder token) {
        if (v != null) {
            // Lets the view add its context-menu entries to this builder before the size check
            // below.
            v.createContextMenu(this);
        }
        int size = this.B().size();
        // If the view added nothing, no helper is made and null is returned.
        if (size > 0) {
            EventLog.writeEvent(50001, 1);
            d_2 helper = new d_2(this);
            helper.c(token);

            return helper;
        }
        else {
            return null;
        }
    }

    public MenuPopupHelper showContextPopup(View v, IBinder token, float x, float y) {
        if (v != null) {
            v.createContextMenu(this);
        }
        int size = this.B().size();
        if (size > 0) {
            EventLog.writeEvent(50001, 1);
            popup = new MenuPopupHelper(this);
            // The popup's position is x, y relative to v.
            popup.show(token, v, x, y);

            return popup;
        }
        else {
            return null;
        }
    }

    @Override
    public void close() {
        // The superclass close runs before the popup is dismissed, and the field is cleared so a
        // second close() skips the dismissal.
        super.close();

        if (popup != null) {
            popup.dismissPopup();
            popup = null;
        }
    }

    @Override
    public ContextMenu setHeaderIcon(Drawable icon) {
        // The cast gives the return type the ContextMenu interface requires.
        return (ContextMenu) super.O(icon);
    }

    @Override
    public ContextMenu setHeaderTitle(CharSequence title) {
        return (ContextMenu) super.R(title);
    }

    @Override
    public ContextMenu setHeaderView(View view) {
        return (ContextMenu) super.S(view);
    }

    @Override
    public ContextMenu setHeaderIcon(int iconRes) {
        return (ContextMenu) super.N(iconRes);
    }

    @Override
    public ContextMenu setHeaderTitle(int titleRes) {
        return (ContextMenu) super.Q(titleRes);
    }
}
