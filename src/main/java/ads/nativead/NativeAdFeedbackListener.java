/*
 * Serves as one feedback binder stub that fans out to per-ad listeners. Callers register a
 * listener per ad and mark which ad is current, and onFinished forwards the reason only to the
 * listener registered for that ad.
 */
package ads.nativead;

import android.os.RemoteException;

import com.xiaomi.ad.feedback.IAdFeedbackListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.HashMap;
import java.util.Map;

public class NativeAdFeedbackListener extends IAdFeedbackListener.Stub {

    private final Map<INativeAd, IAdFeedbackListener> listenerMap = new HashMap<>();

    private INativeAd currentAd;

    public void removeListener(INativeAd iNativeAd){
        this.listenerMap.remove(iNativeAd);
    }

    public void putListener(INativeAd iNativeAd, IAdFeedbackListener iAdFeedbackListener){
        this.listenerMap.put(iNativeAd,iAdFeedbackListener);
    }

    public void setCurrentAd(INativeAd iNativeAd) {
        currentAd = iNativeAd;
    }


    @Override
    public void onFinished(int reason) throws RemoteException {
        // Only the listener for the ad last passed to setCurrentAd is notified; without a matching
        // registration the callback is dropped.
        IAdFeedbackListener listener = listenerMap.get(currentAd);
        if (listener != null) {
            listener.onFinished(reason);
        }
    }
}
