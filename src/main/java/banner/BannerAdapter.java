/*
 * setItems replaces the held list with a copy of the given items. Subclasses decide what a tap on
 * the item at a position does.
 */
package banner;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a banner pager and what a tap on one of them does.
 */
public abstract class BannerAdapter<T> {
    protected final List<Object> items = new ArrayList<>();

    public void setItems(List<?> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public abstract void onItemClick(View view, Object item, int position);
}
