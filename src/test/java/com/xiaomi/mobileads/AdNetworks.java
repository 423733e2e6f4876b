/*
 * Builds a default ad config and a style config from the PLACES table, one placement per row with
 * a single dsp each. It then runs applicationInit twice against the shared server. The first init
 * brings in the server's init config, the second sets up the networks it names, and a final wait
 * confirms the built config has been applied. The method is synchronized on the class, so two
 * callers cannot interleave these inits.
 */
package com.xiaomi.mobileads;

import static com.xiaomi.miglobaladsdk.AdTestSupport.context;
import static com.xiaomi.miglobaladsdk.AdTestSupport.waitFor;

import com.xiaomi.miglobaladsdk.AdTestSupport;
import com.xiaomi.miglobaladsdk.MiAdManager;

import model.AdConfigManager;

/**
 * Inits the ad SDK against the local ad server stand-in with a config that places each network's
 * formats at their own tag ids, as the app's AdManager does with its shipped config.
 */
final class AdNetworks {
    /**
     * Each row becomes one adPosition with weight 1 and timeout 8000; the third number of the tag
     * id groups the rows.
     */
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

    /**
     * Inits the SDK with this config. Another test may have started the SDK with its own config
     * before (the SDK lives as long as the test JVM), so each call inits it again.
     */
    static synchronized void initSdk() throws Exception {
        AdTestSupport.server();
        // The app's own ad init (Application.onCreate) applies the shipped config: let it end first.
        AdTestSupport.waitForAppInit();
        StringBuilder config = new StringBuilder("{\"adPositions\":[");
        StringBuilder styles = new StringBuilder("{\"styleList\":[");
        for (String[] p : PLACES) {
            // "{\"adPositions\":[" is 16 characters long, so length > 16 is false only for the
            // first row, and a comma goes before every later entry.
            config.append(config.length() > 16 ? "," : "").append("{\"tagId\":\"").append(p[0])
                    .append("\",\"dsps\":[{\"dsp\":\"").append(p[1]).append("\",\"placementId\":\"").append(p[2])
                    .append("\",\"weight\":1,\"timeout\":8000}]}");
            // Same trick with the 14 characters of "{\"styleList\":["; style entries use the key
            // "tagid", written as the style config has it.
            styles.append(styles.length() > 14 ? "," : "").append("{\"tagid\":\"").append(p[0])
                    .append("\",\"tid\":\"1.1\",\"sid\":\"1\",\"styleInfo\":{\"title\":{\"size\":15}}}");
        }
        MiAdManager.setDefaultConfig(config.append("]}").toString(), false);
        MiAdManager.setDefaultStyleConfig(styles.append("]}").toString());
        MiAdManager.setGDPRConsent(true);
        // The networks an init sets up are those of the init config it finds at its start, which
        // an earlier init may have left: the second init sets up those of this server's.
        for (int i = 0; i < 2; i++) {
            // A fresh flag for each round, so the second wait cannot pass on the first round's
            // value.
            final boolean[] finished = {false};
            MiAdManager.applicationInit(context(), AdTestSupport.APP_ID, "miglobaladsdk_commonapp", () -> finished[0] = true);
            waitFor(() -> finished[0]);
            // The first init's config round brings the server's init config (with yd) for the second.
            waitFor(() -> AdConfigManager.isPlaceAllowed("yd"));
        }
        // A second init (after another test's) finishes before its config round has applied
        // this default config.
        waitFor(() -> AdConfigManager.getInstance().getAdUnitsForPlace(PLACES[0][0]) != null);
    }

    private AdNetworks() {
    }
}
