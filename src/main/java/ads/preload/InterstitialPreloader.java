/*
 * Remembers the placement ids the app asked for in an insertion-ordered set. On each trigger it
 * asks the SDK's interstitial manager of each matching placement to load in the background.
 * markRequest fills the set, and notifyFailed and recordImpression both go through autoload.
 */
package ads.preload;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.interstitialad.GlobalIntersManagerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps an interstitial ready for each interstitial placement the app has asked ads for: it loads
 * one in the background, without telling the app, once the SDK has initialised (trigger 0), after
 * an ad of the placement was shown (trigger 1) and once more after such a load failed (trigger 2).
 * The trigger is passed on as the load's "preload when"; a failed load with trigger 2 is not
 * passed back here, so a failure is retried once.
 */
public class InterstitialPreloader {
    private static final InterstitialPreloader INSTANCE = new InterstitialPreloader();
    /**
     * Insertion order is kept, so a null posId loads placements in the order they were first asked
     * for; adding an id twice changes nothing.
     */
    private final Set<String> requested = Collections.synchronizedSet(new LinkedHashSet<>());

    public static InterstitialPreloader getInstance() {
        return INSTANCE;
    }

    /** The app asked for an ad of this placement. */
    public void markRequest(String posId) {
        // Null and empty ids are never stored, so autoload with an empty posId matches nothing.
        if (!TextUtils.isEmpty(posId)) {
            requested.add(posId);
        }
    }

    /** A background load of the placement failed. */
    public void notifyFailed(String posId, int trigger) {
        autoload(posId, trigger);
    }

    /** An ad of the placement made an impression. */
    public void recordImpression(String posId, int trigger) {
        autoload(posId, trigger);
    }

    /** Loads the placement, or, for a null posId, each placement asked for so far. */
    public void autoload(String posId, int trigger) {
        List<String> positions = new ArrayList<>();
        // Iterating a synchronized set needs its lock held by hand; ids are copied out so the SDK
        // calls run without holding it.
        synchronized (requested) {
            for (String position : requested) {
                if (posId == null || posId.equals(position)) {
                    positions.add(position);
                }
            }
        }
        for (String position : positions) {
            // Only interstitial placements: those the app holds an interstitial manager for.
            if (GlobalIntersManagerHolder.INSTANCE.hasAdManager(position)) {
                GlobalIntersManagerHolder.INSTANCE.getAdManager(position).loadAdWithPreloadWhen(String.valueOf(trigger));
            }
        }
    }
}
