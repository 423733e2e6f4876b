/*
 * Contract for a popup placed at an offset from an anchor view and dismissed on request.
 */
package app.menu.popup;

import android.view.View;
import android.view.ViewGroup;

public interface AnchoredPopup {
    void showAt(View anchor, ViewGroup anchorParent, float x, float y);

    void dismiss();
}
