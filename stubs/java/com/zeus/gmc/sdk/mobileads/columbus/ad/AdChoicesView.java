// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;

/** The ad's "AdChoices" mark. */
public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
        TextView mark = new TextView(context);
        mark.setText("AdChoices");
        addView(mark);
    }
}
