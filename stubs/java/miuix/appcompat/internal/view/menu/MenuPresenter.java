package miuix.appcompat.internal.view.menu;

/* Stand-in for miuix's MenuPresenter (miuix isn't served by any registry): its close callback. */
public interface MenuPresenter {

    interface Callback {
        /** onCloseMenu */
        void d(MenuBuilder menu, boolean allMenusAreClosing);
    }
}
