/*
 * Binds a category group row whose right-hand side has three display modes. While scanning or idle
 * it shows a progress view. Once scanning is over it can show a finish icon. In the other scan
 * states it shows the checked size with a tri-state check box. The finish icon and the check box
 * are inflated lazily into stateFrame and can be removed again, so the inflated flag guards every
 * use of checkBox. Group taps go to onItemAction, and payloads refresh just the indicator, the
 * check state or the finished mode.
 */
package app.scanlist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.cleaner.go.R;
import com.miui.cleaner.widget.StateCheckBox;

import format.FileSizeFormatter;

import app.clean.model.ScanItem;
import app.resources.ScanState;
import app.clean.tree.GroupItem;
import app.clean.tree.SizedCategory;

public class GroupViewHolder extends BaseViewHolder {

    public TextView nameView;
    public TextView sizeView;
    public View scanningView;
    public ImageView indicatorView;
    /**
     * stateFrame holds the lazily inflated views. inflated is true only while finishIconView and
     * checkStateView are attached to it.
     */
    private FrameLayout stateFrame;
    private boolean inflated = false;
    /**
     * finishIcon and checkBox are looked up after inflation. They are null until the first
     * inflateStateViews call, and they keep their last references after removeStateViews.
     */
    public View finishIcon;
    public StateCheckBox checkBox;
    private ScanListAdapter.ItemActionListener listener;
    private ImageView finishIconView;
    private StateCheckBox checkStateView;

    public GroupViewHolder(View view, ScanListAdapter.ItemActionListener listener) {
        super(view);
        nameView = view.findViewById(R.id.name);
        sizeView = view.findViewById(R.id.size);
        scanningView = view.findViewById(R.id.scanning);
        indicatorView = view.findViewById(R.id.indicator);
        stateFrame = view.findViewById(R.id.state_frame);
        this.listener = listener;

        // A group tap is reported through onItemAction, not onItemClick.
        view.setOnClickListener(this::onItemClicked);
    }

    private void bindState(ScanItem item, ScanState scanType) {
        if (item instanceof SizedCategory) {
            SizedCategory group = (SizedCategory) item;

            // Any state other than scanning or idle counts as scan finished or cleaning: the size
            // and check box replace the progress view.
            if (scanType != ScanState.STATE_SCANNING && scanType != ScanState.STATE_IDLE) {
                // 非扫描状态下隐藏进度条，显示文本
                inflateStateViews();
                scanningView.setVisibility(View.GONE);
                finishIcon.setVisibility(View.GONE);
                sizeView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                // The size shown is only the checked part of the category, in compact form.
                sizeView.setText(FileSizeFormatter.formatCompact(itemView.getContext(), group.sumCheckedSize()));
            } else if (group.getSortOrder() == 0) {
                // 显示扫描进度条
                removeStateViews();
                scanningView.setVisibility(View.VISIBLE);
                sizeView.setText(null);
            } else {
                showFinished();
            }

            updateIndicator(item, scanType);
        }
    }

    private void bindCheckChange(ScanItem item) {
        if (item instanceof SizedCategory) {
            GroupItem group = (SizedCategory) item;
            // Inflation is forced so checkBox is not null, even if this row was last shown in
            // scanning mode.
            inflateStateViews();
            checkBox.setState(group.getCheckBoxState());
            sizeView.setText(FileSizeFormatter.formatCompact(itemView.getContext(), group.sumCheckedSize()));
        }
    }

    /**
     * 绑定指示器，扫描时隐藏；其余状态下显示展开状态
     */
    private void updateIndicator(ScanItem item, ScanState scanType) {
        if (!(item instanceof SizedCategory)) {
            return;
        }
        // Scanning and idle hide the indicator with INVISIBLE, so the row layout keeps its space.
        if (scanType != ScanState.STATE_SCANNING && scanType != ScanState.STATE_IDLE) {
            SizedCategory go = (SizedCategory) item;
            // The expanded icon needs a non-empty category, a state other than cleaning and the
            // group's expanded flag all at once. Otherwise the collapsed icon is shown.
            final boolean noEmpty = go.getSize() > 0 && scanType != ScanState.STATE_CLEANING;
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.setImageResource(getIndicatorRes(noEmpty && go.expanded));
        } else {
            // 扫描时不显示指示器
            indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    private void inflateStateViews() {
        // Calls after the first are no-ops, so the views are never added to the frame twice.
        if (inflated) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(stateFrame.getContext());
        // Inflating with attachToRoot false and then calling addView lets the frame's layout
        // parameters apply while keeping references to both views.
        finishIconView = (ImageView) inflater.inflate(R.layout.state_finish_icon, stateFrame, false);
        checkStateView =
                (StateCheckBox) inflater.inflate(R.layout.state_state_check_box, stateFrame, false);
        stateFrame.addView(finishIconView);
        stateFrame.addView(checkStateView);
        finishIcon = itemView.findViewById(R.id.finish_icon);
        checkBox = itemView.findViewById(R.id.check);
        // The check box listener is attached on every fresh inflation, because removeStateViews
        // drops the old view.
        checkBox.setOnStateChangeListener(this::onCheckChanged);
        inflated = true;
    }

    /** 从状态容器移除状态视图，并重置视图引用 */
    private void removeStateViews() {
        // Does nothing when nothing is inflated, so it can be called on every scanning bind.
        if (!inflated) {
            return;
        }
        stateFrame.removeView(finishIconView);
        stateFrame.removeView(checkStateView);
        finishIconView = null;
        checkStateView = null;
        inflated = false;
    }

    private void showFinished() {
        // The check box is inflated too, but its visibility and the size text are left as they
        // were.
        inflateStateViews();
        scanningView.setVisibility(View.GONE);
        finishIcon.setVisibility(View.VISIBLE);
    }

    private void onCheckChanged(View checkBox, StateCheckBox.CheckState nextState) {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener != null) {
            // Check changes are reported by position, and any state other than CHECKED reports
            // false.
            listener.onItemCheckedChange(position, nextState == StateCheckBox.CheckState.CHECKED);
        }
    }

    private void onItemClicked(View view) {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener != null) {
            listener.onItemAction(position);
        }
    }

    @Override
    public void bind(ScanItem item, ScanState scanState) {
        bindState(item, scanState);
        if (item instanceof SizedCategory) {
            SizedCategory go = (SizedCategory) item;
            // Before the state views exist checkBox is null, so its state is only set when
            // inflated is true.
            if (inflated) {
                checkBox.setState(go.getCheckBoxState());
            }
            nameView.setText(go.getHeaderRes());
            updateIndicator(item, scanState);
        }
    }

    @Override
    public void bindPayload(ScanItem item, ScanState scanType, String payload) {
        // Switching on a String throws NullPointerException for a null payload. Unknown payloads
        // are ignored.
        switch (payload) {
            case "expandChange":
                updateIndicator(item, scanType);
                break;
            case "checkChange":
                bindCheckChange(item);
                break;
            case "scanType":
                showFinished();
                break;
        }
    }
}
