package com.xiaomi.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.xiaomi.miglobaladsdk.AdServerSettings;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.utils.ThreadHelper;

import model.AdConfigManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import adserver.LocalAdServer;

/**
 * Inits the ad SDK against the local ad server stand-in with a config that places each network's
 * formats at their own tag ids, as the app's AdManager does with its shipped config.
 */
final class AdNetworks {
    static final String APP_ID = "GLOBAL_CLEAN_C3S";
    private static final String[][] PLACES = {
            // tag id, dsp, network placement id
            {"1.900.1.1", "ab_1", "ca-app-pub-1/11"}, {"1.900.1.2", "fb_1", "11_12"},
            {"1.900.1.3", "yd_1", "R-M-1-13"}, {"1.900.1.4", "mi_1", "1.900.1.14"},
            {"1.900.2.1", "abb_1", "ca-app-pub-1/21"}, {"1.900.2.2", "fbb_1", "21_22"},
            {"1.900.2.4", "mib_1", "1.900.2.24"},
            {"1.900.3.1", "abi_1", "ca-app-pub-1/31"}, {"1.900.3.2", "fbi_1", "31_32"},
            {"1.900.3.3", "ydi_1", "R-M-3-33"}, {"1.900.3.4", "mii_1", "1.900.3.34"},
            {"1.900.4.1", "abr_1", "ca-app-pub-1/41"}, {"1.900.4.2", "fbr_1", "41_42"},
            {"1.900.4.3", "ydr_1", "R-M-4-43"}, {"1.900.4.4", "mir_1", "1.900.4.44"},
            {"1.900.5.1", "abo_1", "ca-app-pub-1/51"},
            {"1.900.9.1", "ab_1", "unknown"},
    };
    private static LocalAdServer server;

    /**
     * Inits the SDK with this config. Another test may have started the SDK with its own config
     * before (the SDK lives as long as the test JVM), so each call inits it again.
     */
    static synchronized void initSdk() throws Exception {
        if (server == null) {
            server = new LocalAdServer();
            // The report and log-event configs as the mediation layer's tests have them, whichever inits last.
            server.setConfig("3", "{\"selectLogKey\":[\"ads\"],\"selectDsp\":[\"abi\"]}", 30);
            server.setConfig("4", "{\"logEvents\":[\"INIT_FINISH\",\"LOAD_AD\",\"LOAD_SUCCESS\",\"GET_AD\","
                    + "\"SHOW\",\"PAGE_VIEW\",\"GET_CONFIG_SUCCESS\",\"WIN_BIDDER\"],\"pubsub_interval\":60}", 30);
            server.setConfig("7", "{\"dspInit\":[\"mi\",\"ab\",\"fb\",\"yd\"],\"miInitType\":\"full\"}", 30);
        }
        System.setProperty(AdServerSettings.PROPERTY, server.getBaseUrl());
        // The app's own ad init (Application.onCreate) applies the shipped config: let it end first.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadHelper.CACHED_EXECUTOR;
        int[] quiet = {0};
        waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && !MiAdManager.isInitializing() ? quiet[0] + 1 : 0) > 1);
        StringBuilder config = new StringBuilder("{\"adPositions\":[");
        StringBuilder styles = new StringBuilder("{\"styleList\":[");
        for (String[] p : PLACES) {
            config.append(config.length() > 16 ? "," : "").append("{\"tagId\":\"").append(p[0])
                    .append("\",\"dsps\":[{\"dsp\":\"").append(p[1]).append("\",\"placementId\":\"").append(p[2])
                    .append("\",\"weight\":1,\"timeout\":8000}]}");
            styles.append(styles.length() > 14 ? "," : "").append("{\"tagid\":\"").append(p[0])
                    .append("\",\"tid\":\"1.1\",\"sid\":\"1\",\"styleInfo\":{\"title\":{\"size\":15}}}");
        }
        MiAdManager.setDefaultConfig(config.append("]}").toString(), false);
        MiAdManager.setDefaultStyleConfig(styles.append("]}").toString());
        MiAdManager.setGDPRConsent(true);
        // The networks an init sets up are those of the init config it finds at its start, which
        // an earlier init may have left: the second init sets up those of this server's.
        for (int i = 0; i < 2; i++) {
            final boolean[] finished = {false};
            MiAdManager.applicationInit(context(), APP_ID, "miglobaladsdk_commonapp", () -> finished[0] = true);
            waitFor(() -> finished[0]);
            // The first init's config round brings the server's init config (with yd) for the second.
            waitFor(() -> AdConfigManager.isPlaceAllowed("yd"));
        }
        // A second init (after another test's) finishes before its config round has applied
        // this default config.
        waitFor(() -> AdConfigManager.getInstance().getAdUnitsForPlace(PLACES[0][0]) != null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds, for at most 15 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private AdNetworks() {
    }
}
