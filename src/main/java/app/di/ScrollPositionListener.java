/*
 * After each scroll, records where the list stands. It stores the first visible position together
 * with that item's pixel offset from the padded leading edge, as a ScrollPosition under the given
 * key. Each event overwrites the previous entry.
 */
package app.di;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.LayoutHelper;

/**
 * A listener that keeps track of the current scroll position.
 */
public class ScrollPositionListener extends RecyclerView.OnScrollListener {

    @NonNull
    private final KeyedStateMap store;
    @NonNull
    private final String key;
    @NonNull
    private final LayoutHelper layoutHelper;

    public ScrollPositionListener(
            @NonNull String key,
            @NonNull KeyedStateMap store,
            @NonNull LayoutHelper layoutHelper) {
        this.store = store;
        this.key = key;
        this.layoutHelper = layoutHelper;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int dataIndex = layoutHelper.firstVisibleItemPosition();
        // No holder is found when that position has no laid-out view, and the offset then stays 0.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(dataIndex);
        int optionalOffset = 0;
        if (viewHolder != null) {
            // orientation 1 is vertical
            if(layoutHelper.getOrientation() == 1) {
                // Example: an item scrolled partly out with top -30 and paddingTop 16 stores
                // offset -46.
                optionalOffset = viewHolder.itemView.getTop() - layoutHelper.getView().getPaddingTop();
            } else {
                optionalOffset = viewHolder.itemView.getLeft() - layoutHelper.getView().getPaddingLeft();
            }
        }
        store.putEntry(key, new ScrollPosition(dataIndex, optionalOffset));
    }
}
