// Stand-in for the ad services (Google Mobile Ads, Audience Network, Yandex Mobile Ads, Columbus):
// the common part of their plain stand-ins in stubs/java. No ad server is asked: an ad is made from the
// request and its placement, and a placement that the network's id format doesn't fit gets "no fill"
// (AdMob "ca-app-pub-<digits>/<digits>", Audience Network "<digits>_<digits>", Yandex "R-M-<digits>[-<digits>]",
// Columbus dotted digits such as "1.436.1.2"). Full-screen ads show in StandInAdActivity.
package standin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class StandInAds {
    public static final String ADMOB = "AdMob";
    public static final String FACEBOOK = "Audience Network";
    public static final String YANDEX = "Yandex";
    public static final String COLUMBUS = "Columbus";

    /** The error code each stand-in gives for "no fill". */
    public static final int NO_FILL = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, FullScreen> SHOWING = new ConcurrentHashMap<>();

    private StandInAds() {
    }

    /** A placement is served when it has the network's id format. */
    public static boolean isKnownPlacement(String network, String placementId) {
        if (placementId == null) {
            return false;
        }
        String format;
        switch (network) {
            case ADMOB: format = "ca-app-pub-\\d+/\\d+"; break;
            case FACEBOOK: format = "\\d+_\\d+"; break;
            case YANDEX: format = "R-M-\\d+(-\\d+)?"; break;
            default: format = "\\d+(\\.\\d+)+"; break;
        }
        return Pattern.matches(format, placementId);
    }

    /** The plain ad a stand-in serves for a placement. */
    public static Creative creative(String network, String placementId, String contentUrl) {
        return new Creative(network + " ad " + placementId,
                contentUrl != null && !contentUrl.isEmpty() ? contentUrl : "Served by the " + network + " stand-in",
                "Open", placementId);
    }

    /** Ad network callbacks come on the main thread, after the call that asked for them. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /**
     * Shows a full-screen ad in {@link StandInAdActivity}, started from the activity (or the context) given.
     */
    public static void showFullScreen(Context context, Creative creative, FullScreen callbacks) {
        int id = NEXT_ID.getAndIncrement();
        SHOWING.put(id, callbacks);
        Intent intent = new Intent(context, StandInAdActivity.class)
                .putExtra(StandInAdActivity.EXTRA_ID, id)
                .putExtra(StandInAdActivity.EXTRA_TITLE, creative.title)
                .putExtra(StandInAdActivity.EXTRA_BODY, creative.body)
                .putExtra(StandInAdActivity.EXTRA_CTA, creative.callToAction);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static FullScreen take(int id, boolean remove) {
        return remove ? SHOWING.remove(id) : SHOWING.get(id);
    }

    /** Title, body and call to action of a served ad. */
    public static final class Creative {
        public final String title;
        public final String body;
        public final String callToAction;
        public final String placementId;

        Creative(String title, String body, String callToAction, String placementId) {
            this.title = title;
            this.body = body;
            this.callToAction = callToAction;
            this.placementId = placementId;
        }
    }

    /** What a full-screen ad tells its SDK: shown (with impression), clicked, rewarded, closed. */
    public interface FullScreen {
        void onShown();

        void onClicked();

        /** Called before onDismissed when the ad was seen to its end (for rewarded ads). */
        void onCompleted();

        void onDismissed();
    }
}
