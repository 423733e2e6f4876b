// Stand-in for an analytics service (the Columbus SDK analytics): events are written to a local file, nothing is uploaded.
package com.zeus.gmc.sdk.mobileads.msa.analytics.actions.base;

public final class Actions {
    private Actions() {
    }

    public static Action newCustomAction() {
        return new Action();
    }
}
