// Stand-in for an analytics service (the Columbus SDK analytics): see AnalyticsUtilHelper.
package com.zeus.gmc.sdk.mobileads.msa.analytics.actions.base;

public final class Actions {
    private Actions() {
    }

    public static Action newCustomAction() {
        return new Action();
    }
}
