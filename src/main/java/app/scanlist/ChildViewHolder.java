/*
 * Binds a category child row: title, formatted size, check box, a summary line and an icon chosen
 * by the type of the parent category. For app package items the summary shows an install-status
 * label and the version text; other items show a clean or keep hint. Check-box changes and row
 * taps are reported by adapter position to the ScanListAdapter.ItemActionListener given at
 * construction. A "checkChange" payload rebinds only the check box and the size.
 */
package app.scanlist;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cleaner.go.R;
import com.miui.cleaner.widget.StateCheckBox;

import format.FileSizeFormatter;

import app.install.InstallState;
import app.clean.model.ExpandableItem;
import app.clean.model.ScanItem;
import app.util.ImageLoader;
import imagesource.ImageSource.ImageKind;
import app.resources.CategoryType;
import app.resources.ScanState;
import app.clean.tree.AppItem;
import app.clean.tree.GroupItem;
import app.clean.tree.SizedCategory;

public class ChildViewHolder extends BaseViewHolder {

    public TextView titleView;
    public TextView sizeView;
    public ImageView iconView;
    public TextView summaryView;
    public StateCheckBox checkBox;

    public ChildViewHolder(@NonNull View view, ScanListAdapter.ItemActionListener listener) {
        super(view);
        titleView = view.findViewById(R.id.title);
        sizeView = view.findViewById(R.id.size);
        iconView = view.findViewById(R.id.icon);
        summaryView = view.findViewById(R.id.summary);

        // The check box uses the id check here, unlike the app-cache child layout, which uses
        // checkbox.
        checkBox = view.findViewById(R.id.check);

        // The listener is captured here, so the adapter must have its listener set before this
        // holder is created.
        checkBox.setOnStateChangeListener((cb, nextState) -> onCheckChanged(listener, cb, nextState));

        view.setOnClickListener(v -> onItemClicked(listener, v));
    }

    private void bindCheckAndSize(ScanItem item) {
        // 如果是 GroupItem，使用它的 getCheckBoxState()，否则根据 isChecked 设置 CheckBox 状态
        if (item instanceof GroupItem) {
            checkBox.setState(((GroupItem) item).getCheckBoxState());
        } else {
            checkBox.setState(item.isChecked() ? StateCheckBox.CheckState.CHECKED : StateCheckBox.CheckState.UNCHECKED);
        }
        sizeView.setText(FileSizeFormatter.format(itemView.getContext(), item.getSize()));
    }

    /**
     * 根据安装状态 {@code itemState} 返回应用未安装、已安装老版本、已安装最新版、应用安装重复、应用安装损坏的提示。
     */
    private CharSequence statusText(Resources resources, InstallState itemState) {
        // A missing state is treated like UNINSTALLED, and so is any value not listed, through the
        // default branch.
        if (itemState == null) {
            return resources.getString(R.string.apk_status_uninstalled);
        }
        switch (itemState) {
            case UNINSTALLED:
                return resources.getString(R.string.apk_status_uninstalled);
            case INSTALLED_OLD:
                return resources.getString(R.string.apk_status_installed_old);
            case INSTALLED:
                return resources.getString(R.string.apk_status_install);
            case DUPLICATE:
                return resources.getString(R.string.apk_status_duplicate);
            case DAMAGED:
                return resources.getString(R.string.apk_status_damage);
            default:
                return resources.getString(R.string.apk_status_uninstalled);
        }
    }

    private void onCheckChanged(ScanListAdapter.ItemActionListener listener, View view, StateCheckBox.CheckState nextState) {
        int position = getAdapterPosition();
        // Events for a row with no adapter position are dropped, so the listener never gets
        // NO_POSITION.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener != null) {
            // Only CHECKED counts as checked; every other next state is reported as false.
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

    private void bindIcon(ScanItem item, Resources resources) {
        // 目录类型
        SizedCategory go = null;
        // Items whose parent is not a SizedCategory get no icon update and no indicator.
        if (item.getParent() instanceof SizedCategory) {
            go = (SizedCategory) item.getParent();
        }
        if (go == null) {
            return;
        }
        switch (go.getType()) {
            case RESIDUAL:
                // 已卸载应用残留目录
                ImageLoader.display(
                        ImageKind.DRAWABLE.forKey(String.valueOf(R.drawable.file_icon_folder)),
                        iconView,
                        ImageLoader.ICON_OPTIONS);
                break;
            case APK:
                // APK 文件项
                ImageLoader.display(
                        ImageKind.APK_ICON.forKey(item.getApkPath()),
                        iconView,
                        ImageLoader.ICON_OPTIONS);
                break;
            case CACHE:
            case AD:
                // An empty icon key and the "pkg_empty_folder" marker both fall back to the folder
                // drawable. Any other key is loaded as a package icon.
                if (TextUtils.isEmpty(item.getIconKey())) {
                    ImageLoader.display(
                            ImageKind.DRAWABLE.forKey("" + R.drawable.file_icon_folder),
                            iconView,
                            ImageLoader.ICON_OPTIONS);
                } else if ("pkg_empty_folder".equals(item.getIconKey())) {
                    ImageLoader.display(
                            ImageKind.DRAWABLE.forKey("" + R.drawable.file_icon_folder),
                            iconView,
                            ImageLoader.ICON_OPTIONS);
                } else {
                    ImageLoader.display(
                            ImageKind.PKG_ICON.forKey(item.getIconKey()),
                            iconView,
                            ImageLoader.ICON_OPTIONS);
                }
                break;
        }
        // Cache children are expandable: the cast assumes every CACHE child is an ExpandableItem,
        // and the end drawable shows its expanded or collapsed indicator.
        if (go.getType() == CategoryType.CACHE) {
            ExpandableItem c = (ExpandableItem) item;
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(getIndicatorRes(c.isExpanded())),
                    null);
        }
    }

    @Override
    public void bind(ScanItem item, ScanState scanState) {
        titleView.setText(item.getTitle());
        bindCheckAndSize(item);
        Resources resources = itemView.getResources();
        if (item instanceof AppItem) {
            AppItem k = (AppItem) item;
            // Summary reads "[status]" followed by the package's version text.
            String s = "[" + statusText(resources, k.getInfo()) + "]"
                    + resources.getString(R.string.hints_apk_version, k.getVersionName());
            summaryView.setText(s);
        } else {
            // The summary shows whether the item is marked to be cleaned or kept.
            summaryView.setText(item.isClean() ? R.string.hints_list_item_clean : R.string.hints_list_item_keep);
        }
        // The end drawable is cleared before bindIcon. This stops a recycled row that showed a
        // cache indicator from keeping it when it is bound to a non-cache item.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        bindIcon(item, resources);
    }

    @Override
    public void bindPayload(ScanItem item, ScanState scanType, String payload) {
        super.bindPayload(item, scanType, payload);
        // Only "checkChange" is handled; other payloads leave the row unchanged.
        if ("checkChange".equals(payload)) {
            bindCheckAndSize(item);
        }
    }
}
