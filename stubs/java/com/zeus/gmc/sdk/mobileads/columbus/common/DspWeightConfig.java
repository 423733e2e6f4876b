// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.common;

public class DspWeightConfig {
    private final String mDsp;
    private final int mWeight;

    public DspWeightConfig(String dsp, int weight) {
        mDsp = dsp;
        mWeight = weight;
    }

    public String getDsp() {
        return mDsp;
    }

    public int getWeight() {
        return mWeight;
    }
}
