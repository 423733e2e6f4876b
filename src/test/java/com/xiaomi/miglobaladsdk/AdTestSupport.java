/*
 * Shared helpers for the ad SDK tests. server() creates one LocalAdServer per JVM, seeds config
 * types 3, 4 and 7 on it, and sets the SDK's server property. initSdk() waits for the app's own
 * init to settle, releases leftover ads, applies the shipped configs from assets, and runs
 * applicationInit until both it and its config round are done. waitFor is the polling loop
 * everything else relies on: it advances the main looper in 50 ms steps so posted callbacks run
 * while background threads work. recorder turns any callback interface into a list of call names
 * that the tests assert on.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Context;
import android.os.Looper;

import com.miui.cleaner.ads.AdManager;
import com.xiaomi.utils.ThreadHelper;
import com.zeus.gmc.sdk.mobileads.msa.analytics.AnalyticsUtilHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import adserver.LocalAdServer;
import model.AdConfigManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the local ad server stand-in (report, log-event and init configs; no DSP config, so the
 * shipped default config is used) and points the SDK at it; waits on the SDK's background work.
 */
public final class AdTestSupport {
    /**
     * Also the prefix of the two asset file names read in initSdk.
     */
    public static final String APP_ID = "GLOBAL_CLEAN_C3S";
    /**
     * Created once and reused by every later caller in the same JVM.
     */
    private static LocalAdServer server;

    public static synchronized LocalAdServer server() throws Exception {
        if (server == null) {
            server = new LocalAdServer();
            server.setConfig("3", "{\"selectLogKey\":[\"ads\"],\"selectDsp\":[\"abi\"]}", 30);
            // The logEvents list of type 4 decides which events the SDK reports. initSdk's last
            // wait depends on SHOW being in it.
            server.setConfig("4", "{\"logEvents\":[\"INIT_FINISH\",\"LOAD_AD\",\"LOAD_SUCCESS\",\"GET_AD\","
                    + "\"SHOW\",\"PAGE_VIEW\",\"GET_CONFIG_SUCCESS\",\"WIN_BIDDER\"],\"pubsub_interval\":60}", 30);
            // dspInit names the networks an init sets up; AdNetworks waits for "yd" from this
            // list.
            server.setConfig("7", "{\"dspInit\":[\"mi\",\"ab\",\"fb\",\"yd\"],\"miInitType\":\"full\"}", 30);
        }
        // Set on every call, so the property holds even when the server already exists.
        System.setProperty(AdServerSettings.PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Inits the SDK as AdManager.initSdk does and waits until the SDK reports it finished. */
    static void initSdk() throws Exception {
        server();
        waitForAppInit();
        // The SDK's interstitial managers outlive a test; the one an earlier test's main screen
        // left loading (its callbacks dropped with that test's looper) would block new loads.
        AdManager.Companion.getInstance().releaseAds();
        // A one-element array, because the init callback lambda cannot assign a plain local
        // variable.
        final boolean[] finished = {false};
        MiAdManager.setDefaultConfig(asset(APP_ID + "-default-config.json"), false);
        MiAdManager.setDefaultStyleConfig(asset(APP_ID + "-default-style-config.json"));
        MiAdManager.setGDPRConsent(true);
        MiAdManager.applicationInit(context(), APP_ID, "miglobaladsdk_commonapp", () -> finished[0] = true);
        // This only waits for init's own callback. The two waits below cover the config round,
        // which can end after it.
        waitFor(() -> finished[0]);
        // A second init (after another test's) finishes before its config round has applied
        // the shipped config.
        waitFor(() -> AdConfigManager.getInstance().getAdUnitsForPlace("1.436.17.1") != null);
        // Nor has it brought the server's log-event list yet (a test's fresh preferences hold
        // none), without which the reports the tests look for are dropped.
        waitFor(() -> AdConfigManager.isLogEventAllowed("SHOW"));
    }

    /**
     * Waits until the app's own ad init, which Application.onCreate starts in the background, is
     * over (its worker threads idle and the SDK no longer initializing, twice in a row), so that it
     * does not replace the config a test applies after it.
     */
    public static void waitForAppInit() throws Exception {
        // The cast throws ClassCastException if CACHED_EXECUTOR is not a ThreadPoolExecutor;
        // getActiveCount needs that type.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadHelper.CACHED_EXECUTOR;
        int[] quiet = {0};
        // The counter goes up when no pool thread is active and the SDK is not initializing, and
        // drops back to 0 otherwise. It must exceed 1, so two checks in a row must be quiet. For
        // example, quiet, busy, quiet, quiet gives 1, 0, 1, 2 and stops at 2.
        waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && !MiAdManager.isInitializing() ? quiet[0] + 1 : 0) > 1);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static String asset(String name) throws Exception {
        // try-with-resources closes the asset stream, and the bytes are decoded as UTF-8.
        try (InputStream in = context().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A callback of the given type that records in events the name (and int argument) of each call. */
    public static <T> T recorder(Class<T> type, List<String> events) {
        // A plain object answers hashCode and toString for the proxy, so those calls never reach
        // the recording branch.
        Object self = new Object();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // equals compares with the proxy itself. Forwarding it to self would compare
                // against the plain object instead.
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(self, args);
            }
            // Only a trailing Integer is appended. A call with no arguments, or one whose last
            // argument is not an Integer, records just the method name.
            events.add(args != null && args.length > 0 && args[args.length - 1] instanceof Integer
                    ? method.getName() + " " + args[args.length - 1] : method.getName());
            // Returning null suits void callbacks. A callback returning a primitive would fail on
            // unboxing.
            return null;
        }));
    }

    /** Lets the main looper run until the condition holds, for at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, 15 000 ms after the call.
        long end = System.currentTimeMillis() + 15_000;
        // The condition is checked before any looper step, so one that already holds returns at
        // once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the main looper's clock forward 50 ms and runs the tasks that fall
            // due. The sleep gives background threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The first tracked analytics event with this name, or null. */
    static Map<String, Object> trackedEvent(String name) {
        for (Map<String, Object> event : AnalyticsUtilHelper.getInstance(context()).getTrackedEvents()) {
            // The key "e" holds the event name; the first match in tracked order is returned.
            if (name.equals(event.get("e"))) {
                return event;
            }
        }
        return null;
    }

    private AdTestSupport() {
    }
}
