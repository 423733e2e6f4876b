package ads.preload;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.interstitialad.GlobalIntersManagerHolder;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers the placements the app has asked ads for, so that an interstitial of each is
 * preloaded once the SDK has (re)initialised.
 */
public class InterstitialPreloader {
    private static final InterstitialPreloader INSTANCE = new InterstitialPreloader();
    private final Set<String> requested = Collections.synchronizedSet(new LinkedHashSet<>());

    public static InterstitialPreloader getInstance() {
        return INSTANCE;
    }

    /** The app asked for an interstitial of this placement. */
    public void markRequest(String posId) {
        if (!TextUtils.isEmpty(posId)) {
            requested.add(posId);
        }
    }

    /** An automatic load of the placement failed; it is tried again at the next trigger. */
    public void notifyFailed(String posId, int reason) {
    }

    /** An ad of the placement made an impression; the app asks for the next one itself. */
    public void recordImpression(String posId, int count) {
    }

    /** Preloads the placement, or, for a null posId, every placement asked for so far. */
    public void autoload(String posId, int trigger) {
        String[] positions;
        if (posId != null) {
            if (!requested.contains(posId)) {
                return;
            }
            positions = new String[]{posId};
        } else {
            synchronized (requested) {
                positions = requested.toArray(new String[0]);
            }
        }
        for (String position : positions) {
            GlobalIntersManagerHolder.INSTANCE.getAdManager(position).preload();
        }
    }
}
