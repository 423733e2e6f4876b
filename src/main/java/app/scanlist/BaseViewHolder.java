package app.scanlist;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cleaner.go.R;

import app.clean.model.ScanItem;
import app.resources.ScanState;

/**
 * Base view holder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View view) {
        super(view);
    }

    /**
     * Binds the data to the view.
     *
     * @param item 数据
     * @param scanType 扫描/清理模式
     */
    public void bind(ScanItem item, ScanState scanType) {}

    /**
     * Implementations can bind payloads in their subclasses
     *
     * @param item 数据
     * @param scanType 扫描/清理模式
     * @param payload payload
     */
    public void bindPayload(ScanItem item, ScanState scanType, String payload) {}

    /**
     * Returns the up arrow when expanded and the down arrow otherwise.
     */
    protected int getIndicatorRes(boolean expanded) {
        return expanded
                ? R.drawable.main_indicator_up
                : R.drawable.main_indicator_down;
    }
}
