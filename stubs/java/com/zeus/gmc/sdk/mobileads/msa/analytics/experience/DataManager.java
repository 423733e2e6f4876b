package com.zeus.gmc.sdk.mobileads.msa.analytics.experience;

import android.content.Context;

/**
 * Stand-in for the ad analytics SDK's "user experience programme" switch, which a system setting
 * holds on the phone; here it reads as on.
 */
public class DataManager {
    public static boolean getUserExperienceFlag(Context context) {
        return true;
    }
}
