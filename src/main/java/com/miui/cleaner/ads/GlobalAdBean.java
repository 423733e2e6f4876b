/*
 * Result-list item that uses the global_ad_item layout and, each time it is bound, asks AdManager
 * to place its native ad in the row's ad_container.
 */
package com.miui.cleaner.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.cleaner.go.R;
import com.miui.cleaner.information.model.InformationItem;

/**
 * The ad row of the result list: a container that shows the loaded native ad, if any.
 */
public class GlobalAdBean extends InformationItem {
    private static final long serialVersionUID = 1L;

    public GlobalAdBean(String statCategory) {
        super(statCategory);
    }

    @Override
    public int getLayoutId() {
        return R.layout.global_ad_item;
    }

    @Override
    public void bindView(int position, View view, Context context) {
        super.bindView(position, view, context);
        // Runs after the base binding and on every bind, so a recycled row gets the ad placed
        // again.
        AdManager.Companion.getInstance().showNativeAd((ViewGroup) view.findViewById(R.id.ad_container));
    }
}
