/*
 * Adapts a list of information items for a ListView-style list, where each item picks its own
 * layout, creates its own holder and binds its own view. Clicks are handed to the OnClickListener
 * stored as the tag of the clicked view.
 */
package app.scanlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miui.cleaner.information.model.InformationItem;

import holder.ItemViewHolder;

import java.util.List;

/** 信息页列表适配器 */
public class InformationArrayAdapter extends ArrayAdapter<InformationItem>
        implements View.OnClickListener {

    public InformationArrayAdapter(Context context, List<InformationItem> items) {
        // A resource id of 0 is given because getView inflates each item's own layout instead.
        super(context, 0, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InformationItem data = getItem(position);
        int layoutId = data.getLayoutId();
        Context context = getContext();
        ItemViewHolder holder;
        // A recycled convertView is reused as it is, and only bindView runs on it. The holder tag
        // is set only when a new view is inflated.
        if (convertView == null) {
            // inflate view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(layoutId, parent, false);
            holder = data.createViewHolder(convertView);
            if (holder != null) {
                convertView.setTag(holder);
            }
        }
        // Binding is left to the item, which gets the position, the row view and the adapter's
        // context.
        data.bindView(position, convertView, context);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ((View.OnClickListener) v.getTag()).onClick(v);
    }
}
