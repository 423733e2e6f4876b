package com.zeus.gmc.sdk.mobileads.msa.analytics.experience;

import android.content.Context;

/**
 * Stand-in for the ad analytics SDK's watcher of the user-experience switch; the switch never
 * changes here, so registering watches nothing.
 */
public class PubsubUserExperienceObserver {
    private static final PubsubUserExperienceObserver INSTANCE = new PubsubUserExperienceObserver();

    public static PubsubUserExperienceObserver getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
    }
}
