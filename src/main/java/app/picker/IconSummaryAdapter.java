/*
 * Drop-down adapter driven by three parallel arrays (titles, icons and summaries) rather than
 * ArrayAdapter's own item list. getCount and getItem follow the titles array. Each drop-down row
 * gets its title, summary and icon by position, and any of them that is missing is hidden. Icons
 * can be set directly or built from resource ids through setIconResIds.
 */
package app.picker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.Layouts;
import app.res.ViewIds;

/**
 * An array adapter whose drop-down rows show an icon, a title and a summary.
 */
public class IconSummaryAdapter extends ArrayAdapter {

    /**
     * The view tag key under which each inflated row keeps its ViewHolder.
     */
    private static final int HOLDER_TAG_KEY = ViewIds.viewHolderTag;
    protected Drawable[] icons;
    protected CharSequence[] entries;
    protected CharSequence[] summaries;

    private LayoutInflater inflater;

    protected IconSummaryAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A position past the end of an array gives null instead of throwing, so the icon and summary
     * arrays may be shorter than the titles array. The row then hides those parts.
     */
    private CharSequence getTitle(int position) {
        return entries != null && position < entries.length ? entries[position] : null;
    }

    private Drawable getIcon(int position) {
        return icons != null && position < icons.length ? icons[position] : null;
    }
    private CharSequence getSummary(int position) {
        return summaries != null && position < summaries.length ? summaries[position] : null;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public Drawable[] getIcons() {
        return icons;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    /**
     * Builds one drawable per id and keeps the array length. An id of 0 or below leaves that slot
     * null, so the row shows no icon; a null array clears the icons.
     */
    public void setIconResIds(int[] iconResIds) {
        if (iconResIds == null) {
            setIcons(null);
        } else {
            Drawable[] iconDrawables = new Drawable[iconResIds.length];
            Resources res = getContext().getResources();
            for (int i = 0; i < iconResIds.length; i++) {
                if (iconResIds[i] > 0) {
                    iconDrawables[i] = res.getDrawable(iconResIds[i]);
                } else {
                    iconDrawables[i] = null;
                }
            }
            setIcons(iconDrawables);
        }
    }

    @Override
    public int getCount() {
        // Only the titles array sets the row count; extra icons or summaries are never shown.
        return entries == null ? 0 : entries.length;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView,
            @NonNull ViewGroup parent) {

        // A recycled view is reused only if it carries a holder under the tag key. A view from
        // elsewhere is replaced by a freshly inflated row.
        if (convertView == null || convertView.getTag(HOLDER_TAG_KEY) == null) {
            convertView = inflater.inflate(Layouts.dropDownItem, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
            holder.title = (TextView) convertView.findViewById(android.R.id.title);
            holder.summary = (TextView) convertView.findViewById(android.R.id.summary);
            convertView.setTag(HOLDER_TAG_KEY, holder);
        }

        CharSequence title = getTitle(position);
        CharSequence summary = getSummary(position);
        Drawable icon = getIcon(position);

        Object object = convertView.getTag(HOLDER_TAG_KEY);
        if (object != null) {
            ViewHolder vh = (ViewHolder) object;
            // Empty text, as well as null, hides the view with GONE, so the row collapses instead
            // of keeping blank space.
            if (!TextUtils.isEmpty(title)) {
                vh.title.setText(title);
                vh.title.setVisibility(View.VISIBLE);
            } else {
                vh.title.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(summary)) {
                vh.summary.setText(summary);
                vh.summary.setVisibility(View.VISIBLE);
            } else {
                vh.summary.setVisibility(View.GONE);
            }
            if (icon != null) {
                vh.icon.setImageDrawable(icon);
                vh.icon.setVisibility(View.VISIBLE);
            } else {
                vh.icon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return entries == null ? null : entries[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, and hasStableIds reports true, so ids remain meaningful only
        // while the arrays keep their order.
        return position;
    }

    public void setIcons(Drawable[] icons) {
        this.icons = icons;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
    }
}
