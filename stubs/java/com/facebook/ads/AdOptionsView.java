// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The ad's "AdChoices" mark. */
public class AdOptionsView extends LinearLayout {
    /**
     * Ignores both ad arguments; the SDK's view uses them.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        TextView mark = new TextView(context);
        mark.setText("AdChoices");
        addView(mark);
    }
}
