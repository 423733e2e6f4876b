// Stand-in for the ad services: the load-and-show-once part of the Yandex, Columbus and Audience
// Network stand-ins' full-screen ads (plain stand-in, see StandInAds).
package standin.ads;

import android.content.Context;

/** A full-screen ad of one network: loaded for a placement, then shown once on its own screen. */
public abstract class FullScreenAd {
    private final Context mContext;
    private final String mNetwork;
    private StandInAds.Creative mCreative;
    private boolean mDestroyed;

    protected FullScreenAd(Context context, String network) {
        mContext = context;
        mNetwork = network;
    }

    /** On the main thread: onLoaded, or onNoFill when the placement doesn't fit the network. */
    protected void load(String placementId) {
        StandInAds.post(() -> {
            if (mDestroyed) {
                return;
            }
            if (StandInAds.isKnownPlacement(mNetwork, placementId)) {
                setCreative(StandInAds.creative(mNetwork, placementId, null));
                onLoaded();
            } else {
                onNoFill(placementId);
            }
        });
    }

    /** Keeps the loaded ad until it is shown or destroyed; for load, and for a subclass's own load. */
    protected void setCreative(StandInAds.Creative creative) {
        mCreative = creative;
    }

    protected boolean hasAd() {
        return mCreative != null;
    }

    /** Shows the ad on its own screen; a loaded ad is shown once. Returns whether it was shown. */
    protected boolean showAd() {
        StandInAds.Creative creative = mCreative;
        if (creative == null) {
            return false;
        }
        mCreative = null;
        StandInAds.showFullScreen(mContext, creative, new StandInAds.FullScreen() {
            @Override
            public void onShown() {
                FullScreenAd.this.onShown();
            }

            @Override
            public void onClicked() {
                FullScreenAd.this.onClicked();
            }

            @Override
            public void onCompleted() {
                FullScreenAd.this.onCompleted();
            }

            @Override
            public void onDismissed() {
                FullScreenAd.this.onDismissed();
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mCreative = null;
    }

    protected void onLoaded() {
    }

    protected void onNoFill(String placementId) {
    }

    protected abstract void onShown();

    protected abstract void onClicked();

    protected void onCompleted() {
    }

    protected abstract void onDismissed();
}
