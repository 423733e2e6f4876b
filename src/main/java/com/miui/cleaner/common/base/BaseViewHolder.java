/*
 * Holds the click and long-click listeners that BaseRecyclerViewAdapter gives each new holder;
 * this class only keeps them in private fields and registers neither on itemView.
 */
package com.miui.cleaner.common.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
