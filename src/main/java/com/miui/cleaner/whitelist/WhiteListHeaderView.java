/*
 * Header view of one white-list group that shows the item's title and a kept-or-removed hint
 * picked from its checked flag. The two text views are looked up in onFinishInflate, so bind and
 * updateHint work only on a view inflated from layout.
 */
package com.miui.cleaner.whitelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import clean.EventHandler;

import com.miui.cleaner.go.R;

import whitelist.WhiteListItem;

/**
 * Group header of the white-list screen: the group's title and a hint that tells whether all of
 * its entries are still kept (the item is checked) or some were unchecked.
 */
public class WhiteListHeaderView extends LinearLayout {

    private TextView titleView;
    private TextView hintView;
    private EventHandler eventHandler;

    public WhiteListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title);
        hintView = findViewById(R.id.hint);
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void bind(WhiteListItem item, int group) {
        titleView.setText(item.getTitle());
        updateHint(item);
    }

    /**
     * Can run on its own after the item's checked flag changes, leaving the title as it is.
     */
    public void updateHint(WhiteListItem item) {
        hintView.setText(item.isChecked() ? R.string.white_list_header_hint_kept
                : R.string.white_list_header_hint_removed);
    }
}
