/*
 * Binds a two-level RecyclerView list in which group headers carry a WhiteListItem and children
 * carry a WhitelistEntry, each inflated from its own layout and wrapped in the holder class
 * createViewHolder picks. Full binds give the view the shared EventHandler and bind the data,
 * while payload binds only redraw the check state or the hint. updateChecked triggers those
 * payload binds for the rows that a check change affects.
 */
package whitelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clean.EventHandler;
import app.clean.HolderWrapper;
import app.clean.SelectableGroup;

import com.miui.cleaner.common.base.BaseRecyclerViewAdapter;
import com.miui.cleaner.common.base.BaseViewHolder;
import com.miui.cleaner.go.R;
import com.miui.cleaner.whitelist.WhiteListHeaderView;
import com.miui.cleaner.whitelist.WhiteListItemView;
import com.miui.cleaner.whitelist.WhitelistEntry;

import java.util.List;

public class WhiteListAdapter extends BaseRecyclerViewAdapter<WhiteListItem, WhitelistEntry, BaseViewHolder> {

    private EventHandler eventHandler;

    public WhiteListAdapter(Context context, List<HolderWrapper<WhiteListItem, WhitelistEntry>> data, EventHandler handler) {
        super(context, data);
        this.eventHandler = handler;
    }

    /**
     * Single token passed with every notifyItemChanged call here, so the affected rows rebind with
     * a payload instead of as a plain change.
     */
    private final Object updatePayload = new Object();

    /**
     * Unchecking refreshes the first SelectableGroup row whose provider is this very object;
     * checking refreshes every WhitelistEntry row of the same type. Null data or an empty list
     * does nothing. Example: checking a CACHE group whose three CACHE entries sit at rows 1 to 3
     * sends three payload changes and leaves the header alone.
     */
    public void updateChecked(WhiteListItem data, boolean checked) {
        if (data == null || this.items == null || this.items.isEmpty()) {
            return;
        }
        if (!checked) {
            // only the group header of this type needs a refresh
            for (int i = 0; i < this.items.size(); i++) {
                Object item = this.items.get(i);
                if (item instanceof SelectableGroup) {
                    SelectableGroup g = (SelectableGroup) item;
                    Object provider = g.getProvider();
                    // Reference comparison, so a different WhiteListItem of the same type does not
                    // match.
                    if (provider == data) {
                        this.notifyItemChanged(i, this.updatePayload);
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < this.items.size(); i++) {
                Object item = this.items.get(i);
                if (item instanceof WhitelistEntry) {
                    WhitelistEntry g = (WhitelistEntry) item;
                    WhitelistType whitelistType = g.getType();
                    // No break here, so entries of the type are refreshed wherever they sit.
                    if (data.getType() == whitelistType) {
                        this.notifyItemChanged(i, this.updatePayload);
                    }
                }

            }
        }

    }

    @Override
    public void bindChildView(BaseViewHolder holder, int group, int child, int pos, WhitelistEntry data) {
        // Relies on createViewHolder having built an ItemHolder for child rows; any other holder
        // makes this cast throw.
        ItemHolder itemHolder = (ItemHolder) holder;
        WhiteListItemView itemView = (WhiteListItemView) itemHolder.itemView;
        itemView.setEventHandler(eventHandler);
        itemView.bind(data);
    }

    @Override
    public void bindChildViewWithPayloads(BaseViewHolder holder, int pos, int group, int child, WhitelistEntry data, List<Object> payloads) {
        ItemHolder itemHolder = (ItemHolder) holder;
        WhiteListItemView itemView = (WhiteListItemView) itemHolder.itemView;
        // Only the check state is redrawn; the handler set during the full bind stays in place.
        itemView.updateCheckState(data);
    }

    @Override
    public void bindGroupView(BaseViewHolder holder, int group, int i2, WhiteListItem data) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        WhiteListHeaderView itemView = (WhiteListHeaderView) headerHolder.itemView;
        itemView.setEventHandler(eventHandler);
        itemView.bind(data, group);
    }

    @Override
    public void bindGroupViewWithPayloads(BaseViewHolder holder, int i, int i2, WhiteListItem data, List<Object> payloads) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        WhiteListHeaderView itemView = (WhiteListHeaderView) headerHolder.itemView;
        itemView.updateHint(data);
    }


    @Override
    public BaseViewHolder createViewHolder(View itemView, int viewType, boolean isHeaderView) {
        return isHeaderView ? new HeaderHolder(itemView) : new ItemHolder(itemView);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself, while parent still
        // supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.op_white_list_item_view, parent, false);
    }

    @Override
    public View createGroupView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.op_white_list_header_view, parent, false);
    }

    public class ItemHolder extends BaseViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderHolder extends BaseViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

}
