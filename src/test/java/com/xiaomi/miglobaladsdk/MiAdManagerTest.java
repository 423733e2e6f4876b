/*
 * Runs the shared SDK init and checks its result three ways: MiAdManager reports initialized, the
 * server saw a request to /config/v2/getdspconfig, and the INIT_FINISH analytics event carries the
 * config key passed to applicationInit.
 */
package com.xiaomi.miglobaladsdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's init through MiAdManager, with the config from the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MiAdManagerTest {

    @Test
    public void initFinishesAndReportsIt() throws Exception {
        AdTestSupport.initSdk();

        assertTrue(MiAdManager.isInitialized());
        assertTrue(AdTestSupport.server().getRequests().contains("/config/v2/getdspconfig"));
        // INIT_FINISH passes the log-event filter of config type 4 and reaches the analytics SDK.
        AdTestSupport.waitFor(() -> AdTestSupport.trackedEvent("INIT_FINISH") != null);
        // trackedEvent returns the first match, the same event the wait above found.
        assertEquals("miglobaladsdk_commonapp", AdTestSupport.trackedEvent("INIT_FINISH").get("_configKey"));
    }
}
