/*
 * Checks that ContextMenuBuilder shows a context menu as a popup window. The system-category item
 * goes into the popup's header and the other items go into its list. The anchor's context-menu
 * listener fills the menu, and the test reads the header and list views by their android ids. It
 * then clicks a row and checks that the item's click listener ran and that the popup closed.
 */
package app.menu.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuPopupTest {

    @Test
    public void systemItemGoesToTheHeaderAndAPickedRowRunsItsItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        Button anchor = new Button(activity);
        root.addView(anchor);
        activity.setContentView(root);
        List<CharSequence> clicked = new ArrayList<>();
        anchor.setOnCreateContextMenuListener((menu, v, info) -> {
            menu.add(0, 1, 0, "Copy").setOnMenuItemClickListener(i -> clicked.add(i.getTitle()));
            menu.add(0, 2, 1, "Share").setOnMenuItemClickListener(i -> clicked.add(i.getTitle()));
            // CATEGORY_SYSTEM puts this item in the system category, and the test expects it in
            // the header rather than the list.
            menu.add(0, 3, Menu.CATEGORY_SYSTEM, "Cancel");
        });
        // Runs the pending main-looper tasks before the popup is requested.
        shadowOf(Looper.getMainLooper()).idle();

        ContextMenuBuilder builder = new ContextMenuBuilder(activity);
        assertNotNull(builder.showContextPopup(anchor, null, 0, 0));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView header = popup.getContentView().findViewById(android.R.id.text1);
        assertEquals("Cancel", header.getText().toString());
        ListView list = popup.getContentView().findViewById(android.R.id.list);
        // Two rows, Copy and Share, because Cancel sits in the header.
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the second row, Share (order 1, after Copy's 0), so only Share's listener
        // records a title; the click also dismisses the popup.
        list.performItemClick(null, 1, 1);
        assertEquals("Share", clicked.get(0).toString());
        assertTrue(!popup.isShowing());

        // With no anchor view, no popup is built and null comes back.
        assertNull(new ContextMenuBuilder(activity).showContextPopup(null, null, 0, 0));
    }
}
