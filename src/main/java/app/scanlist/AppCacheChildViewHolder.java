/*
 * Binds an app-cache child row: its title, its formatted size and a two-state check box. Check-box
 * changes and row taps are reported by adapter position to the listener passed at construction. A
 * "checkChange" payload refreshes only the size and the check box.
 */
package app.scanlist;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cleaner.go.R;
import com.miui.cleaner.widget.StateCheckBox;

import format.FileSizeFormatter;

import app.clean.model.ScanItem;
import app.resources.ScanState;

public class AppCacheChildViewHolder extends BaseViewHolder {

    public TextView titleView;
    public TextView sizeView;
    public StateCheckBox checkBox;

    public AppCacheChildViewHolder(@NonNull View view, ScanListAdapter.ItemActionListener listener) {
        super(view);
        titleView = view.findViewById(R.id.title);
        sizeView = view.findViewById(R.id.size);
        checkBox = view.findViewById(R.id.checkbox);

        // The listener is captured at construction, so later changes to the adapter's listener do
        // not reach this holder.
        checkBox.setOnStateChangeListener((cb, nextState) -> onCheckChanged(listener, cb, nextState));
        view.setOnClickListener(v -> onItemClicked(listener, v));
    }

    private void bindSizeAndCheck(ScanItem item) {
        sizeView.setText(FileSizeFormatter.format(itemView.getContext(), item.getSize()));
        // Only CHECKED or UNCHECKED is shown here; child rows have no indeterminate state.
        checkBox.setState(item.isChecked() ? StateCheckBox.CheckState.CHECKED : StateCheckBox.CheckState.UNCHECKED);
    }

    private void onCheckChanged(ScanListAdapter.ItemActionListener listener, View view, StateCheckBox.CheckState nextState) {
        // NO_POSITION means the row is being removed or is not bound, so the event is dropped
        // rather than reported for a stale index.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener != null) {
            // Any state other than CHECKED, including an indeterminate one, is reported as
            // unchecked.
            listener.onItemCheckedChange(position, nextState == StateCheckBox.CheckState.CHECKED);
        }
    }

    private void onItemClicked(ScanListAdapter.ItemActionListener listener, View view) {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    @Override
    public void bind(ScanItem item, ScanState scanType) {
        // The base bind does nothing; it is called to keep the override chain intact.
        super.bind(item, scanType);
        titleView.setText(item.getTitle());
        bindSizeAndCheck(item);
    }

    @Override
    public void bindPayload(ScanItem item, ScanState scanType, String payload) {
        super.bindPayload(item, scanType, payload);
        // Other payloads leave the row as it is.
        if ("checkChange".equals(payload)) {
            bindSizeAndCheck(item);
        }
    }
}
