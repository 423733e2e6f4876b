package miuix.appcompat.internal.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.MenuItemImpl;

import java.util.ArrayList;

/*
 * Stand-in for miuix's MenuBuilder (miuix isn't served by any registry): the framework's own
 * MenuBuilder (View.createContextMenu needs one), under the R8 member names the code calls.
 */
public class MenuBuilder extends com.android.internal.view.menu.MenuBuilder {

    public MenuBuilder(Context context) {
        super(context);
    }

    /** getVisibleItems */
    public ArrayList<MenuItemImpl> B() {
        return getVisibleItems();
    }

    /** getContext */
    public Context r() {
        return getContext();
    }

    /** close */
    public void d() {
        close();
    }

    /** performItemAction */
    public boolean H(MenuItem item, int flags) {
        return performItemAction(item, flags);
    }

    /** setHeaderIconInt */
    protected MenuBuilder O(Drawable icon) {
        return (MenuBuilder) setHeaderIconInt(icon);
    }

    /** setHeaderIconInt */
    protected MenuBuilder N(int iconRes) {
        return (MenuBuilder) setHeaderIconInt(iconRes);
    }

    /** setHeaderTitleInt */
    protected MenuBuilder R(CharSequence title) {
        return (MenuBuilder) setHeaderTitleInt(title);
    }

    /** setHeaderTitleInt */
    protected MenuBuilder Q(int titleRes) {
        return (MenuBuilder) setHeaderTitleInt(titleRes);
    }

    /** setHeaderViewInt */
    protected MenuBuilder S(View view) {
        return (MenuBuilder) setHeaderViewInt(view);
    }
}
