/*
 * Opens a ListMenuPopup for a menu at a point of an anchor view and acts as that popup's dismiss
 * listener. On dismissal it notifies an optional presenter callback and then calls d() on the
 * menu. dismissPopup closes the current popup and drops the reference.
 */
package app.menu.popup;

import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import miuix.appcompat.internal.view.menu.MenuBuilder;
import miuix.appcompat.internal.view.menu.MenuPresenter;

/**
 * Shows the items of a menu in a popup placed at a point of an anchor view.
 */
public class MenuPopupHelper implements PopupWindow.OnDismissListener {

    public MenuPopupHelper(MenuBuilder menu) {
        this.menu = menu;
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public void setCallback(MenuPresenter.Callback callback) {
        this.callback = callback;
    }

    public void show(IBinder token, View anchor, float x, float y) {
        // The popup gets r() as its context and this helper as its dismiss listener.
        popup = new ListMenuPopup(menu.r(), menu, this);
        // The anchor's parent must be a ViewGroup, or this cast throws.
        popup.showAt(anchor, (ViewGroup) anchor.getParent(), x, y);
    }

    @Override
    public void onDismiss() {
        if (callback != null) {
            callback.d(menu, true);
        }
        menu.d();
    }

    private AnchoredPopup popup;
    private MenuBuilder menu;
    private MenuPresenter.Callback callback;
}
