package com.miui.cleaner.ads;

import com.miui.cleaner.information.model.InformationItem;

/**
 * Stand-in for the result list's ad row (issue 11's GlobalAdBean, not on this branch): an empty
 * row. Delete this folder (stubs/java/com/miui/cleaner/ads) when issue 11's ads are merged.
 */
public class GlobalAdBean extends InformationItem {
    private static final long serialVersionUID = 1L;

    public GlobalAdBean(String statCategory) {
        super(statCategory);
    }

    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }
}
