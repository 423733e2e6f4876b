/*
 * Header item that shows storage usage. setSizes and setScanTime store byte counts and the last
 * scan time. bindView writes them into the ItemViewHolder kept as the row view's tag: it prints
 * total and free size, picks a hint by whether a scan time is set, colors a circular progress by
 * how little space is free, and logs an analytics event.
 */
package com.miui.cleaner.information.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import analytics.Analytics;
import format.FileSizeFormatter;

import com.miui.cleaner.go.R;

import holder.ItemViewHolder;

public class StorageHeaderModel extends InformationItem{
    private long freeSize;
    private long scanTime;
    private long totalSize;

    public StorageHeaderModel(String statCategory) {
        super(statCategory);
    }

    public long getFreeSize() {
        return this.freeSize;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    @Override
    public void bindView(int position, View convertView, Context context) {
        // Expects the view's tag to already hold an ItemViewHolder for this layout.
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        bindStorageInfo(holder, context);
        // Any positive scan time counts as a finished scan.
        String hint = this.scanTime > 0 ? context.getString(R.string.hints_scan_has_finish) : context.getString(R.string.hints_scanfinish);
        holder.hintView.setText(hint);
        Analytics.EventLogger.log(getStatCategory(), getTestKey(), position, "clean_size", "ad");
    }

    private void bindStorageInfo(ItemViewHolder holder, Context context) {
        try {
            TextView sizeView = holder.sizeView;
            sizeView.setText(context.getString(R.string.hints_storage_free_size, FileSizeFormatter.format(context, this.totalSize), FileSizeFormatter.format(context, this.freeSize)));
            Resources res = context.getResources();
            int level = 0;
            // Each tier uses the smaller of a fixed byte count and a share of the total. With 64e9
            // bytes total the cutoffs are 1e8, 5e8 and 1e9, so 3e8 free gives level 2 (red); with
            // 4e9 total they shrink to 4e7, 2e8 and 4e8.
            if (this.freeSize < Math.min(1.0E8, this.totalSize * 0.01)) {
                level = 3;
            } else if (this.freeSize < Math.min(5.0E8, this.totalSize * 0.05)) {
                level = 2;
            } else if (this.freeSize < Math.min(1.0E9, this.totalSize * 0.1)) {
                level = 1;
            }
            int color = 0;
            switch (level) {
                case 1:
                    color = R.color.space_use_orange_progress;
                    break;
                case 2:
                    color = R.color.space_use_red_progress;
                    break;
                case 3:
                    color = R.color.space_use_deep_red_progress;
                    break;
                default:
                    color = R.color.new_space_progress_used;
                    break;
            }
            // Long division truncates: 16e9 free of 64e9 gives 75. A totalSize of 0 throws
            // ArithmeticException, which is caught below after the size text has already been set.
            int used_percent = (int) (((this.totalSize - this.freeSize) * 100) / this.totalSize);
            holder.progressView.setProgress(used_percent);
            holder.progressView.setMax(100);
            holder.progressView.setTextColor(res.getColor(color));
            holder.progressView.setCricleProgressColor(res.getColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ItemViewHolder createViewHolder(View convertView) {
        return new ItemViewHolder(convertView);
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public void setSizes(long freeSize, long totalSize) {
        this.freeSize = freeSize;
        this.totalSize = totalSize;
    }

    @Override
    public int getLayoutId() {
        return R.layout.op_result_item_template_header;
    }
}
