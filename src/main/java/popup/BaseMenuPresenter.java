/*
 * Adapts a Menu into a list adapter. The constructor and setMenu copy the items that pass
 * shouldShowItem into a private list, and getCount, getItem and getView read only that list. The
 * list is a snapshot, so later changes to the menu appear only after setMenu is called again. Each
 * row is the platform's one-line layout, showing the item's title and disabled when the item is.
 */
package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** List adapter of a menu's items, one title row each; subclasses choose which items show. */
public class BaseMenuPresenter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<MenuItem> items = new ArrayList<>();

    protected BaseMenuPresenter(Context context, Menu menu) {
        inflater = LayoutInflater.from(context);
        setMenu(menu);
    }

    /** Items are taken in menu order; those shouldShowItem refuses are left out. */
    public void setMenu(Menu menu) {
        // Clearing first means a second call replaces the rows instead of appending to them.
        // notifyDataSetChanged then tells any attached list to redraw.
        items.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (shouldShowItem(item)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The default filter keeps only items the menu marks visible. For example, with three items
     * and the middle one hidden, rows 0 and 1 map to menu items 0 and 2.
     */
    protected boolean shouldShowItem(MenuItem item) {
        return item.isVisible();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not stay stable across setMenu calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a fresh row is inflated, and it is not attached to
        // parent.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        MenuItem item = getItem(position);
        TextView title = convertView.findViewById(android.R.id.text1);
        title.setText(item.getTitle());
        // This is set on every bind because a recycled row may still carry another item's enabled
        // state.
        convertView.setEnabled(item.isEnabled());
        return convertView;
    }
}
