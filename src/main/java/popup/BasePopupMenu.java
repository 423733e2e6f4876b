/*
 * Builds a focusable PopupWindow whose content is a FrameLayout root holding a ListView; the
 * adapter and click listener pass straight to that list. The constructor works out an 8dp
 * elevation, builds the root and the list, and then calls initContentView. A subclass overrides
 * initContentView to wrap popupRoot and must hand the outer view to setPopupContentView, so that
 * contentView and the window agree. prepareShow returns false for a detached anchor or an empty
 * adapter; otherwise it applies the elevation and an outline shadow. computePopupWidth and
 * computeOffset supply sizing and placement, and dimBehind darkens the screen behind a window that
 * already exists.
 */
package popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A focusable popup window holding a list (android.R.id.list) in popupRoot; subclasses build the
 * content around popupRoot in initContentView.
 */
public class BasePopupMenu extends PopupWindow {
    /**
     * This is the window's dimAmount: 0 leaves the content behind unchanged and 1 makes it fully
     * black.
     */
    private static final float DIM_AMOUNT = 0.3f;

    /**
     * Stays all zero unless a subclass fills it, and computePopupWidth adds its left and right
     * values.
     */
    protected final Rect backgroundPadding = new Rect();
    protected final FrameLayout popupRoot;
    protected View contentView;
    protected float elevation;
    /**
     * Starts at 0, and computeOffset returns it unless a subclass overrides that method.
     */
    protected int defaultOffset;
    private final ListView listView;

    public BasePopupMenu(Context context) {
        super(context);
        // Converts 8dp to pixels; on a screen with density 2.75 this gives 8 × 2.75 = 22 px.
        elevation = 8 * context.getResources().getDisplayMetrics().density;
        popupRoot = new FrameLayout(context);
        listView = new ListView(context);
        // With the standard list id, findViewById(android.R.id.list) on the content finds this
        // list.
        listView.setId(android.R.id.list);
        // The list fills the root's width, and its height wraps its rows.
        popupRoot.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Focusable, so the popup window takes key input while it is shown.
        setFocusable(true);
        // This is the last step of construction, so popupRoot and listView already exist when an
        // override runs. A subclass's own fields are still unset at this point, because Java runs
        // them after the superclass constructor.
        initContentView(context);
    }

    protected void initContentView(Context context) {
        // By default the bare root is the whole content.
        setPopupContentView(popupRoot);
    }

    protected void setPopupContentView(View view) {
        // Kept in its own field because a subclass may wrap popupRoot, so contentView can differ
        // from popupRoot.
        contentView = view;
        setContentView(view);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** True when there is something to show and the anchor is in a window. */
    protected boolean prepareShow(View anchor, ViewGroup anchorParent) {
        // Returns before changing the elevation, so a refused show leaves the window as it was.
        if (anchor == null || !anchor.isAttachedToWindow()
                || listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
            return false;
        }
        setElevation(elevation);
        // The shadow follows popupRoot's background outline; a root with no background has no
        // outline and casts no shadow.
        applyShadow(popupRoot);
        return true;
    }

    /** The view casts a shadow from its background's outline. */
    protected void applyShadow(View view) {
        view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    }

    /** The widest row plus the background's side padding, at most the screen width. */
    protected int computePopupWidth() {
        ListAdapter adapter = listView.getAdapter();
        int width = 0;
        // Unspecified measure specs let each row report its natural width with no limit.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A new row is built for every item and none is recycled. For example, rows measuring
            // 180, 240 and 200 px give a width of 240.
            View row = adapter.getView(i, null, listView);
            row.measure(unspecified, unspecified);
            width = Math.max(width, row.getMeasuredWidth());
        }
        // With 16 px of padding on the left and 16 on the right, 240 becomes 272.
        width += backgroundPadding.left + backgroundPadding.right;
        // Capped at the display width in pixels, so a long title cannot make the popup wider than
        // the screen.
        return Math.min(width, listView.getResources().getDisplayMetrics().widthPixels);
    }

    protected int computeOffset(View view) {
        return defaultOffset;
    }

    /** Dims what lies behind the popup whose root view this is (no-op outside a popup window). */
    public static void dimBehind(View popupRootView) {
        // Only a view added directly to a window carries WindowManager.LayoutParams; for any other
        // view the method returns without changing anything.
        if (!(popupRootView.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return;
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popupRootView.getLayoutParams();
        // The flag turns dimming on and dimAmount sets how dark it gets; updateViewLayout applies
        // both to the live window.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = DIM_AMOUNT;
        WindowManager wm = (WindowManager) popupRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(popupRootView, lp);
    }
}
