/*
 * Feeds a RecyclerView with a flat list of scan rows: headers, category groups, their children and
 * app-cache children. It picks a view holder class for each row kind and passes the current scan
 * state into every bind. Callers replace the whole list through setItems, removeItems or
 * insertChildren. removeItems and insertChildren expect a list already updated to match the
 * positions they pass, then announce the moved rows. Partial refreshes use string payloads.
 * Holders capture the ItemActionListener when they are created, so setActionListener must come
 * before any rows are created.
 */
package app.scanlist;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cleaner.go.R;

import java.util.ArrayList;
import java.util.List;

import app.clean.model.HeaderItem;
import app.clean.model.ScanItem;
import app.resources.ScanState;
import app.clean.tree.GroupItem;
import app.clean.tree.SizedCategory;

/** 扫描列表适配器 */
public class ScanListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * These are the view type ids for group and category child rows. Headers use -2 at position 0
     * and -3 elsewhere, and app-cache children use the literal 11.
     */
    private final int TYPE_GROUP = 10;
    private final int TYPE_CHILD = 12;
    private final int TYPE_MULTI_CHILD = 13;
    /**
     * Keys are positions, not item ids, so stored states do not follow rows when rows are inserted
     * or removed. Unset positions read as -1.
     */
    private final SparseIntArray positionStates = new SparseIntArray();
    /**
     * The adapter owns this list; replaceItems copies new data into it instead of keeping the
     * caller's list.
     */
    private final List<ScanItem> items = new ArrayList<>();

    private ItemActionListener actionListener;
    /**
     * It starts as STATE_IDLE and is passed to every full and partial bind.
     */
    private ScanState scanState = ScanState.STATE_IDLE;

    public ScanListAdapter() {
        // With stable ids, getItemId must give each row a unique id, taken from ScanItem.getId.
        setHasStableIds(true);
    }

    private List<ScanItem> getItems() {
        return items;
    }

    private void replaceItems(List<ScanItem> newItems) {
        items.clear();
        // A null or empty list leaves the adapter with no rows.
        if (newItems != null && newItems.size() != 0) {
            items.addAll(newItems);
        }
    }

    /**
     * 替换列表数据
     *
     * @param items 新数据
     */
    public void setItems(List<ScanItem> items) {
        replaceItems(items);
        notifyDataSetChanged();
    }

    /**
     * 勾选或取消勾选一个条目
     */
    public void setItemChecked(int position, boolean isChecked) {
        // An out-of-range position throws from the list; a null entry is ignored.
        ScanItem item = getItems().get(position);
        if (item == null) {
            return;
        }
        int count = getItems().size();
        //更改item的选中状态
        item.setChecked(isChecked);
        if (getItemViewType(position) == TYPE_GROUP) {
            // The group and all rows under it are counted from position. Example: a group with 2
            // plain children and one child group holding 3 items gives 1 + 1 + 1 + (3 + 1) = 7
            // rows.
            GroupItem go = (GroupItem) item;
            int changedCount = 1;
            for (ScanItem child : go.getChildren()) {
                if (child instanceof GroupItem) {
                    changedCount += ((GroupItem) child).getChildCount();
                }
                child.setChecked(isChecked);
                changedCount += 1;
            }
            notifyItemsChanged(position, changedCount, "checkChange");
        } else {
            //向前遍历查找第一个父View的position
            int start = 0;
            // Example: a group at 2, the tapped child at 5 and the next group at 8 give start 2
            // and end 8, so rows 2 to 7 refresh. With no group after it, end is the item count;
            // with none before it, start stays at position.
            int end = 0;
            for (int i = position; i >= 0; i--) {
                if (getItemViewType(i) == TYPE_GROUP) {
                    start = i;
                    break;
                } else {
                    start = position;
                }
            }
            //向后遍历查找下一个父View的位置
            for (int i = position; i < count; i++) {
                if (getItemViewType(i) == TYPE_GROUP) {
                    end = i;
                    break;
                } else {
                    end = count;
                }
            }
            // end 不小于 start
            if (end >= start) {
                // This refresh covers the parent group row too, so it can update its tri-state
                // check box and checked size.
                notifyItemsChanged(start, end - start, "checkChange");
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除一个或多个条目
     *
     * @param position 第一个移除条目的位置
     * @param itemCount 被移除的条目个数
     */
    public void removeItems(int position, int itemCount, List<ScanItem> newItems) {
        // The item is read from the old list before replaceItems. If that row is a group, the
        // removal starts at position + 1: the group row stays and only the rows after it go.
        ScanItem item = getItemAt(position);
        replaceItems(newItems);
        // This runs against the new list, so every group at or before position is refreshed.
        notifyParentGroups(position);
        if (itemCount == 1) {
            notifyItemRemoved(item instanceof GroupItem ? position + 1 : position);
        } else {
            notifyItemRangeRemoved(
                    item instanceof GroupItem ? position + 1 : position, itemCount);
        }
    }

    /**
     * 添加扫描文件子条目
     *
     * @param position 扫描文件目录所在位置
     * @param itemCount 要添加的条目个数
     */
    public void insertChildren(int position, int itemCount, List<ScanItem> newItems) {
        replaceItems(newItems);
        // The group row refreshes first so its indicator flips, then the new child rows appear
        // right below it.
        notifyItemsChanged(position, 1, "expandChange");
        notifyItemRangeInserted(position + 1, itemCount);
    }

    /** 通知之前所有 Group 条目刷新勾选与扫描状态 */
    private void notifyParentGroups(int position) {
        // Every GroupItem from position back to the top is sent the "groupCheckExpand" payload;
        // other rows are skipped.
        for (int i = position; i > -1; i--) {
            ScanItem item = getItemAt(i);
            if (!(item instanceof GroupItem)) {
                continue;
            }
            notifyItemsChanged(i, 1, "groupCheckExpand");
        }
    }

    /** 通知视图更新 */
    public void notifyItemsChanged(int position, int itemCount, String... payloads) {
        if (itemCount == 1) {
            // The payloads array itself is handed on as the single payload object.
            notifyItemChanged(position, payloads);
        } else {
            notifyItemRangeChanged(position, itemCount, payloads);
        }
    }

    /** 更新扫描状态 */
    public void setScanState(ScanState scanState) {
        this.scanState = scanState;
        // A full rebind is used, since every row's look depends on the scan state.
        notifyDataSetChanged();
    }

    /**
     * 通知视图更新 Group Item 的扫描状态
     *
     * @param position Group Item 的位置
     */
    public void notifyScanTypeChanged(Integer position) {
        // A null or out-of-range position is ignored.
        if (position != null && position >= 0 && position < getItemCount()) {
            notifyItemChanged(position, "scanType");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        ScanItem item = items.get(position);
        if (item == null) {
            // A null entry falls back to the default id.
            return super.getItemId(position);
        }
        return item.getId();
    }

    @Override
    public int getItemViewType(int position) {
        ScanItem item = getItems().get(position);
        return getViewTypeFor(item, position);
    }

    public int getViewTypeFor(ScanItem item, int position) {
        // A header at the top gets type -2 and any other header -3; both create HeaderViewHolder.
        if (item instanceof HeaderItem) {
            return position == 0 ? -2 : -3;
        }
        if (item instanceof SizedCategory) {
            return TYPE_GROUP;
        }
        // Rows under a SizedCategory use the category child holder. Every other row falls through
        // to the app-cache child type.
        if (item.getParent() instanceof SizedCategory) {
            return TYPE_CHILD;
        }
        // 应用缓存子条目
        return 11;
    }

    public ScanItem getItemAt(int position) {
        // Returns null instead of throwing for an out-of-range position.
        if (position <= -1 || position >= getItems().size()) {
            return null;
        }
        return getItems().get(position);
    }

    public int getPositionState(int position) {
        return positionStates.get(position, -1);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        View view;
        switch (viewType) {
            case -2:
            case -3:
                // Header rows use an empty View; their height is applied later in
                // HeaderViewHolder.bind.
                view = new View(parent.getContext());
                baseViewHolder = new HeaderViewHolder(view);
                break;
            case TYPE_GROUP:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.op_main_item_group_layout_v12, parent, false);
                baseViewHolder = new GroupViewHolder(view, actionListener);
                break;
            case TYPE_CHILD:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.op_main_list_item_child_layout_v12, parent, false);
                baseViewHolder = new ChildViewHolder(view, actionListener);
                break;
            case 11:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(
                                        R.layout.op_main_list_item_appcache_child_layout_v12,
                                        parent,
                                        false);
                baseViewHolder = new AppCacheChildViewHolder(view, actionListener);
                break;
            // 未知类型的项
            default:
                // An unknown type gets a blank View whose base holder binds nothing.
                view = new View(parent.getContext());
                baseViewHolder = new BaseViewHolder(view);
                break;
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        // Headers bypass the scan state and are bound with their own item type.
        if (getItems().get(position) instanceof HeaderItem) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.bind((HeaderItem) getItems().get(position));
            return;
        }
        viewHolder.bind(getItems().get(position), scanState);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int i, @NonNull List<Object> payloads) {
        if (getItems().get(i) instanceof HeaderItem) {
            // The "headerDescription" payload updates only the description. Any other partial
            // update rebinds the header in full, height included.
            if (payloads.contains("headerDescription")) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                headerViewHolder.updateDescription((HeaderItem) getItems().get(i));
            } else {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                headerViewHolder.bind((HeaderItem) getItems().get(i));
            }
            return;
        }
        // "groupCheckExpand" is replayed as a "checkChange" and then a "scanType" payload.
        if (payloads.contains("groupCheckExpand")) {
            viewHolder.bindPayload(getItems().get(i), scanState, "checkChange");
            viewHolder.bindPayload(getItems().get(i), scanState, "scanType");
        }
        if (payloads.contains("checkChange")) {
            viewHolder.bindPayload(getItems().get(i), scanState, "checkChange");
        }
        // Unless "scanType" is present, the superclass method runs, which performs a full bind. An
        // empty payload list takes this path too.
        if (payloads.contains("scanType")) {
            viewHolder.bindPayload(getItems().get(i), scanState, "scanType");
        } else {
            super.onBindViewHolder(viewHolder, i, payloads);
        }
    }

    /**
     * 设置监听器
     *
     * @param actionListener 监听器
     */
    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 设置子 Item 位置状态
     *
     * @param position 位置
     * @param state 状态
     */
    public void setPositionState(int position, int state) {
        positionStates.put(position, state);
    }

    public void setHeaderDescription(String description) {
        if (items.isEmpty()) {
            return;
        }
        ScanItem first = items.get(0);
        if (first instanceof HeaderItem) {
            ((HeaderItem) first).description = description;
            notifyItemChanged(0, "headerDescription");
        }
    }

    /**
     * Child rows call onItemClick and onItemCheckedChange. Group rows call onItemAction when
     * tapped and onItemCheckedChange from their check box.
     */
    public interface ItemActionListener {
        /**
         * 子条目点击时调用
         * @param position 子条目项的位置
         */
        void onItemClick(int position);

        /**
         * 勾选状态变化时调用
         * @param position 子条目项的位置
         * @param checked  是否勾选
         */
        void onItemCheckedChange(int position, boolean checked);

        /**
         * 分组条目点击时调用
         * @param position 分组条目的位置
         */
        void onItemAction(int position);
    }
}
