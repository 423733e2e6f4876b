package miuix.appcompat.internal.view.menu;

import android.os.IBinder;

import com.android.internal.view.menu.MenuDialogHelper;

/*
 * Stand-in for miuix's MenuDialogHelper (miuix isn't served by any registry): the framework's own
 * MenuDialogHelper, which lists a menu's items in a dialog, under the R8 name the code calls.
 */
public class d_2 extends MenuDialogHelper {

    public d_2(MenuBuilder menu) {
        super(menu);
    }

    /** show, attached to the window of the given token */
    public void c(IBinder token) {
        show(token);
    }
}
