/*
 * Flattens a list of expandable groups into one RecyclerView row list: a header row per group,
 * followed by that group's children only while the group is checked (expanded). refreshItems
 * builds the rows from the wrappers. getGroupIndex and getChildIndex map a row back to its group
 * and child position for the abstract bind hooks. The click listener toggles a header through
 * collapseGroup or expandGroup, which edit the rows and post range notifications. Subclasses
 * create the views and holders and fill them.
 */
package com.miui.cleaner.common.base;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.clean.DataItem;
import app.clean.HolderWrapper;
import app.clean.SelectableGroup;
import app.clean.ListSource;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T extends DataItem, S, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> implements ListSource {

    public interface ClickHandler {
    }

    public interface LongClickHandler {
    }

    private Context context;
    /**
     * Raw list that mixes SelectableGroup rows and S child rows, so casts depend on instanceof checks.
     */
    protected List items = new ArrayList();
    /**
     * Wrappers passed in by the caller; a group index anywhere in this class is an index into this
     * list.
     */
    private List<HolderWrapper<T, S>> groups;
    /**
     * Each group's full child list by group index, kept even while the group is collapsed, so
     * row-to-index lookups don't depend on which rows are currently shown.
     */
    private List<List<S>> groupedItems;

    public abstract VH createViewHolder(View convertView, int viewType, boolean isGroupView);

    public abstract View createChildView(ViewGroup parent);

    public abstract View createGroupView(ViewGroup parent);

    public abstract void bindGroupView(VH holder, int groupIndex, int position, T group);

    public abstract void bindGroupViewWithPayloads(VH holder, int groupIndex, int position, T
            group, List<Object> payloads);

    public abstract void bindChildView(VH holder, int groupIndex, int childIndex, int position, S
            child);

    public abstract void bindChildViewWithPayloads(VH holder, int groupIndex, int childIndex, int
            position, S child, List<Object> payloads);

    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        boolean isGroupView = true;
        // Type 1 is a header and 2 a child, matching getItemViewType; any other type reaches
        // createViewHolder with a null view.
        switch (viewType) {
            case 1:
                view = createGroupView(parent);
                break;
            case 2:
                view = createChildView(parent);
                isGroupView = false;
                break;
            default:
                isGroupView = false;
                break;
        }
        VH holder = createViewHolder(view, viewType, isGroupView);
        bindClickListener(holder);
        bindLongClickListener(holder);
        return holder;
    }

    /**
     * Rows are built at once from the groups' current checked state.
     */
    public BaseRecyclerViewAdapter(Context context, List<HolderWrapper<T, S>> groups) {
        this.context = context;
        this.groups = groups;
        refreshItems();
        notifyDataSetChanged();
    }

    /**
     * Example: group A checked with children a1, a2 and group B unchecked with child b1 give rows
     * [A, a1, a2, B] and groupedItems [[a1, a2], [b1]]. The loop stops at the first wrapper whose
     * holder is null, so that group and every group after it get no rows.
     */
    private void refreshItems() {
        if (this.items != null) {
            this.items.clear();
        }
        if (this.groupedItems == null) {
            this.groupedItems = new ArrayList();
        }
        this.groupedItems.clear();

        for (int i = 0; i < this.groups.size(); i++) {
            SelectableGroup<T, S> holder = this.groups.get(i).getHolder();
            if (holder == null) {
                break;
            }
            // Inserted at index i so groupedItems stays aligned with groups.
            this.groupedItems.add(i, holder.getItems());
            this.items.add(holder);
            if (holder.hasItems() && holder.isChecked()) {
                this.items.addAll(holder.getItems());
            }
        }
    }

    /**
     * The child index comes from an equality search in the group's full child list, so a child not
     * found gives -1. A groupIndex of -1 or out of range is logged and yields 0.
     */
    private int getChildIndex(int groupIndex, int position) {
        Object value = this.items.get(position);
        try {
            return this.groupedItems.get(groupIndex).indexOf(value);
        } catch (IndexOutOfBoundsException e) {
            Log.e("BaseRecyclerViewAdapter", e.getMessage());
            return 0;
        }
    }

    /**
     * Headers match by equals against each wrapper's holder. Other rows match the first group
     * whose full child list contains them, so a child equal to one in an earlier group resolves to
     * that earlier group. Returns -1 when nothing matches.
     */
    private int getGroupIndex(int position) {
        Object value = this.items.get(position);
        if ((value instanceof SelectableGroup)) {
            for (int index = 0; index < this.groups.size(); index++) {
                HolderWrapper<T, S> group = this.groups.get(index);
                if (group.getHolder().equals(value)) {
                    return index;
                }
            }
        }
        for (int index = 0; index < this.groupedItems.size(); index++) {
            List<S> group = this.groupedItems.get(index);
            if (group.contains(value)) {
                return index;
            }
        }
        return -1;
    }

    private void bindClickListener(final VH holder) {
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is range-checked because a holder that is being removed can report
                // -1 or an index past the current rows.
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= BaseRecyclerViewAdapter.this.items.size()) {
                    return;
                }
                Object model = BaseRecyclerViewAdapter.this.items.get(position);
                int groupIndex = BaseRecyclerViewAdapter.this.getGroupIndex(position);
                // Header clicks toggle expansion according to the group's checked flag.
                if ((model instanceof SelectableGroup)) {
                    boolean checked = ((SelectableGroup) model).isChecked();
                    if (checked) {
                        BaseRecyclerViewAdapter.this.collapseGroup(position);
                    } else {
                        BaseRecyclerViewAdapter.this.expandGroup(position);
                    }
                } else {
                    int childIndex = BaseRecyclerViewAdapter.this.getChildIndex(groupIndex, position);
                }
            }
        });
    }

    private void bindLongClickListener(final VH holder) {
        holder.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Always returns true, which consumes the long press, so no click follows it.
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= BaseRecyclerViewAdapter.this.items.size()) {
                    return true;
                }
                Object model = BaseRecyclerViewAdapter.this.items.get(position);
                int groupIndex = BaseRecyclerViewAdapter.this.getGroupIndex(position);
                if (!(model instanceof SelectableGroup)) {
                    int childIndex = BaseRecyclerViewAdapter.this.getChildIndex(groupIndex, position);
                }
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull VH viewHolder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise the partial-bind hooks receive the
        // payloads.
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else {
            Object value = this.items.get(position);
            int groupIndex = getGroupIndex(position);
            if ((value instanceof SelectableGroup)) {
                SelectableGroup<T, S> group = (SelectableGroup<T, S>) value;
                T model = group.getProvider();
                bindGroupViewWithPayloads(viewHolder, groupIndex, position, model, payloads);
            } else {
                int childIndex = getChildIndex(groupIndex, position);
                bindChildViewWithPayloads(viewHolder, groupIndex, childIndex, position, (S) value, payloads);
            }
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Headers bind their provider model; children bind with their group index and their index
        // within that group's full child list.
        Object value = this.items.get(position);
        int groupIndex = getGroupIndex(position);
        if ((value instanceof SelectableGroup)) {
            SelectableGroup<T, S> group = (SelectableGroup<T, S>) value;
            T model = group.getProvider();
            bindGroupView(holder, groupIndex, position, model);
        } else {
            int childIndex = getChildIndex(groupIndex, position);
            bindChildView(holder, groupIndex, childIndex, position, (S) value);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position) instanceof SelectableGroup) {
            return 1;
        }
        return 2;
    }

    /**
     * With the default true, expanding leaves other groups open; a subclass returning false makes
     * expandGroup collapse the other groups first.
     */
    public boolean isExpandInPlace() {
        return true;
    }

    /**
     * Returns the header's position after collapsing, or -1 when the row is not a checked header
     * with children. For rows [A, a1, a2, B], collapseGroup(0) unchecks A, removes a1 and a2 by
     * equality, and reports 2 rows removed at position 1, leaving [A, B].
     */
    public int collapseGroup(int listPosition) {
        Object value = this.items.get(listPosition);
        if (null == value) {
            return -1;
        }
        if (!(value instanceof SelectableGroup)) {
            return -1;
        }
        SelectableGroup group = (SelectableGroup) value;
        if (!group.isChecked()) {
            return -1;
        }
        int size = this.items.size();
        if (!group.hasItems()) {
            return -1;
        }
        List<S> list = group.getItems();
        group.toggle();
        this.items.removeAll(list);
        notifyItemRangeRemoved(listPosition + 1, list.size());
        return listPosition;
    }

    /**
     * Only an unchecked header with children gets expanded, and its children go right after it.
     * For rows [A, B], expanding B (position 1, children b1, b2) gives [A, B, b1, b2] and reports
     * 2 rows inserted at position 2.
     */
    public void expandGroup(int listPosition) {
        Object value = this.items.get(listPosition);
        if (null == value) {
            return;
        }
        if (!(value instanceof SelectableGroup)) {
            return;
        }
        SelectableGroup group = (SelectableGroup) value;
        if (group.isChecked()) {
            return;
        }
        if (!isExpandInPlace()) {
            for (int i = 0; i < this.items.size(); i++) {
                if (i != listPosition) {
                    int collapsedPosition = collapseGroup(i);
                    if (collapsedPosition != -1) {
                        listPosition = collapsedPosition;
                    }
                }
            }
        }
        if (!group.hasItems()) {
            return;
        }
        List<S> list = group.getItems();
        group.toggle();
        if (isExpandInPlace()) {
            this.items.addAll(listPosition + 1, list);
            notifyItemRangeInserted(listPosition + 1, list.size());
            return;
        }
        // Collapsing other groups shifted rows, so the header's position is looked up again before
        // inserting.
        int insertPosition = this.items.indexOf(value);
        this.items.addAll(insertPosition + 1, list);
        notifyItemRangeInserted(insertPosition + 1, list.size());
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public List<?> getItems() {
        return this.items;
    }

    /**
     * Rebuilds the rows from the groups' current checked state and children.
     */
    public void refresh() {
        notifyDataSetChanged();
        refreshItems();
    }

}
