/*
 * Shows a menu in a PopupWindow that sits near a point of an anchor view. The item with
 * CATEGORY_SYSTEM order becomes a separate clickable header below the list. Picking an item with a
 * sub menu dismisses the popup, and a one-shot dismiss listener then swaps the adapter to the sub
 * menu and shows it again at the stored anchor point. layoutPopup centres the list vertically on
 * the touch point, keeps it within 10%–90% of the root view's height and picks the left edge from
 * the space on each side.
 */
package app.menu.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import miuix.appcompat.internal.view.menu.MenuBuilder;
import popup.BasePopupMenu;
import res.DimenRes;
import res.DrawableRes;
import res.LayoutRes;
import ui.DrawableUtils;
import ui.ViewUtils;

/**
 * A PopupWindow version of a menu popup. The item with CATEGORY_SYSTEM order is shown
 * in a separate view below the list.
 */
public class ListMenuPopup extends BasePopupMenu implements AnchoredPopup {
    public ListMenuPopup(Context context, MenuBuilder menu, PopupWindow.OnDismissListener listener) {
        super(context);

        // Gap in pixels kept between the popup and the left or right edge of the root view.
        edgeMargin = context.getResources().getDimensionPixelSize(DimenRes.popupEdgeMargin);
        this.menu = menu;
        adapter = new SystemMenuItemCapture(context, this.menu);
        // Null when no item has CATEGORY_SYSTEM order, in which case setupHeader hides the header.
        headerItem = adapter.getSystemItem();
        setupHeader(context);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MenuItem item = adapter.getItem(position);
                // The picked item is handed to the menu before the popup closes, whether or not it
                // has a sub menu.
                ListMenuPopup.this.menu.H(item, 0);
                if (item.hasSubMenu()) {
                    final SubMenu subMenu = item.getSubMenu();
                    // show the sub menu once this popup is gone
                    setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The original listener is restored first so that this listener runs
                            // for one dismissal only and later dismissals don't reopen the sub menu.
                            setOnDismissListener(listener);
                            updateMenu(subMenu);
                            // Reuses the anchor and offset stored by showAt, so the sub menu opens
                            // where the parent was shown.
                            showAtAnchor(anchor, anchorX, anchorY);
                        }
                    });
                }
                dismiss();
            }
        });
        // With a null listener, no dismiss listener is set here.
        if (listener != null) {
            setOnDismissListener(listener);
        }
    }

    private void setupHeader(Context context) {
        if (headerItem == null) {
            headerView.setVisibility(View.GONE);
            return;
        }

        TextView textView = headerView.findViewById(android.R.id.text1);
        textView.setText(headerItem.getTitle());

        // The theme selector is applied only if it resolves; otherwise the text keeps its default
        // background.
        Drawable selector = DrawableUtils.resolveDrawable(context, DrawableRes.popupHeaderItemBackground);
        if (selector != null) {
            textView.setBackground(selector);
        }

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as a list item click: the menu gets the item, then the popup closes.
                menu.H(headerItem, 0);
                dismiss();
            }
        });

        ViewUtils.applyTouchEffect(headerView);
    }

    /**
     * Re-shows this window for a sub menu, which never shows the header because the header item
     * belongs to the top-level menu.
     */
    private void showAtAnchor(View anchor, float x, float y) {
        setWidth(computePopupWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        headerView.setVisibility(View.GONE);
        layoutPopup(anchor, x, y);
        contentView.forceLayout();
    }

    /**
     * Sums the heights of all adapter rows, each measured with no size limit. Without a list view,
     * the whole content view is measured instead.
     */
    private int measureListHeight() {
        int height = 0;
        ListView listView = (ListView) contentView.findViewById(android.R.id.list);
        if (listView != null) {
            Adapter adapter = listView.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, listView);
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height += view.getMeasuredHeight();
            }
        }
        else {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += contentView.getMeasuredHeight();
        }
        return height;
    }

    /**
     * Returns 0 while the header is hidden. Otherwise it returns the header's measured height plus
     * its top margin when the layout params carry margins.
     */
    private int measureHeaderHeight() {
        int height = 0;
        if (headerView.getVisibility() == View.VISIBLE) {
            if (headerView.getLayoutParams() != null && headerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                height += ((ViewGroup.MarginLayoutParams) headerView.getLayoutParams()).topMargin;
            }
            headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += headerView.getMeasuredHeight();
        }
        return height;
    }

    /**
     * Vertical example with root height 2000: the top starts at touch y minus half the list
     * height, and is clamped to 200 (10%). If the list plus header then run past 1800 (90%), the
     * top moves up. If that pushes it above 200, it is pinned at 200 and the height is capped at
     * about 80% of the root. Horizontal example with root width 1080 and popup width 500: at x 300
     * the left space is 300 ≤ 500, so the popup sits at edgeMargin. At x 800 the right space is
     * 280 ≤ 500, so it sits at 1080 − edgeMargin − 500. At x 540 it starts at 540.
     */
    private void layoutPopup(View anchor, float x, float y) {
        final int[] anchoredLocation = new int[2];
        anchor.getLocationInWindow(anchoredLocation);
        // Converts the anchor-relative offset into window coordinates, dropping fractions.
        anchoredLocation[0] += (int) x;
        anchoredLocation[1] += (int) y;
        final View rootView = anchor.getRootView();
        final int anchoredLeftSpace = anchoredLocation[0];
        final int anchoredRightSpace = rootView.getWidth() - anchoredLocation[0];
        // True when the space left of the touch point is no wider than the popup, so the popup is
        // pushed to the left edge.
        final boolean isAnchoredOnLeftSide = anchoredLeftSpace <= this.getWidth();
        final boolean isAnchoredOnRightSide = anchoredRightSpace <= this.getWidth();

        int listHeight = measureListHeight();
        float top = anchoredLocation[1] - measureListHeight() / 2;
        if (top < rootView.getHeight() * 0.1f) {
            top = rootView.getHeight() * 0.1f;
        }
        float popupHeight = listHeight + measureHeaderHeight();
        if (top + popupHeight > rootView.getHeight() * 0.9f) {
            top = rootView.getHeight() * 0.9f - popupHeight;
        }
        if (top < rootView.getHeight() * 0.1f) {
            top = rootView.getHeight() * 0.1f;
            setHeight((int)(rootView.getHeight() * (0.9f - 0.1f)));
        }

        int offsetX; // left position of the popup
        if (isAnchoredOnLeftSide) {
            offsetX = edgeMargin;
        }
        else if (isAnchoredOnRightSide) {
            offsetX = rootView.getWidth() - edgeMargin - this.getWidth();
        }
        else {
            offsetX = anchoredLocation[0];
        }

        this.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, (int) top);
        // Dims the window content behind the popup after it is shown.
        BasePopupMenu.dimBehind(popupRoot.getRootView());
    }

    @Override
    protected void initContentView(Context context) {
        // Vertical container: the menu list on top, the header view below it.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        headerView = LayoutInflater.from(context).inflate(LayoutRes.popupHeader, null, false);
        Drawable background = DrawableUtils.resolveDrawable(context, DrawableRes.popupBackground);
        if (background != null) {
            // The background padding is stored in backgroundPadding before the background is set
            // on the list root.
            background.getPadding(backgroundPadding);
            popupRoot.setBackground(background);
            // The header gets its own drawable instance from the constant state, so the list and
            // header don't share one mutable drawable.
            headerView.setBackground(background.getConstantState().newDrawable());
        }

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, context.getResources().getDimensionPixelSize(DimenRes.popupHeaderTopMargin), 0, 0);
        // Height 0 with weight 1 lets the list take the space the header leaves when the window
        // height is capped.
        container.addView(popupRoot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        container.addView(headerView, layoutParams);

        // Clears the window's own background, so only the list and header backgrounds are drawn.
        setBackgroundDrawable(null);
        super.setPopupContentView(container);
    }

    @Override
    public void showAt(View anchor, ViewGroup anchorParent, float x, float y) {
        this.anchor = anchor;
        this.anchorParent = anchorParent;
        this.anchorX = x;
        this.anchorY = y;

        // When prepareShow returns false, nothing is laid out or shown.
        if (prepareShow(anchor, anchorParent)) {
            headerView.setElevation(elevation);
            applyShadow(headerView);

            layoutPopup(anchor, x, y);
        }
    }

    @Override
    protected int computeOffset(View view) {
        return defaultOffset;
    }

    public void updateMenu(Menu menu) {
        // Only swaps the adapter's menu; the header item and the menu that receives clicks stay
        // unchanged.
        adapter.setMenu(menu);
    }

    private int edgeMargin;
    private MenuItem headerItem;
    private SystemMenuItemCapture adapter;
    private MenuBuilder menu;

    private View anchor;
    private ViewGroup anchorParent;
    private float anchorX, anchorY;
    private LinearLayout container;
    private View headerView;
}
