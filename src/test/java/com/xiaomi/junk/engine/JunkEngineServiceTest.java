/*
 * Seeds CfgCache with three values and creates CleanService through Robolectric with the
 * bound-service action. It then reads the values back through the typed JunkCloudConfig getters.
 * It also checks that the engine's helpers exist once the service is created: both white-list
 * objects and a context are set, and the root check reports no root. tearDown resets
 * BoundCleanService so the next test creates the service afresh.
 */
package com.xiaomi.junk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.valvitia.junk.util.JunkCloudConfig;
import com.valvitia.junk.util.JunkUtils;
import com.valvitia.junk.util.RootCommandHelper;
import com.xiaomi.BoundCleanService;
import com.xiaomi.CleanService;
import com.xiaomi.cloudcfg.CfgCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The junk engine is up once CleanService has started: its config reads give the cloud-config values. */
@RunWith(RobolectricTestRunner.class)
public class JunkEngineServiceTest {

    @After
    public void tearDown() throws Exception {
        BoundCleanService.reset();
    }

    @Test
    public void engineReadsCloudConfigAfterServiceStart() {
        // Values are stored as strings under a section and a key. The getters convert them, so
        // "42" must read back both as int 42 and as long 42L.
        CfgCache.getInstance().putValue("junk_scan_eng_setting", "junk_scan_std_report_interval", "42");
        // "0" must read as false, overriding the default true passed to getBooleanValue.
        CfgCache.getInstance().putValue("junk_scan_eng_switch", "junk_2nd_sd_alo_rubbish3", "0");
        CfgCache.getInstance().putValue("junk_scan_eng_setting", "junk_scan_competitor_pkg_feat_list", "[]");
        Context context = RuntimeEnvironment.getApplication();
        // setPackage makes the intent explicit to this app's own package.
        Intent intent = new Intent(BoundCleanService.ACTION).setPackage(context.getPackageName());
        // Only onCreate runs here, so the engine must be set up by creating the service alone.
        Robolectric.buildService(CleanService.class, intent).create();

        assertEquals(42, JunkCloudConfig.getIntValue("junk_scan_eng_setting", "junk_scan_std_report_interval", 0));
        assertEquals(42L, JunkCloudConfig.getLongValue("junk_scan_eng_setting", "junk_scan_std_report_interval", 0L));
        assertFalse(JunkCloudConfig.getBooleanValue("junk_scan_eng_switch", "junk_2nd_sd_alo_rubbish3", true));
        assertEquals("[]", JunkCloudConfig.getStringValue("junk_scan_eng_setting", "junk_scan_competitor_pkg_feat_list", ""));
        // A key that was never seeded returns the caller's default, 7.
        assertEquals(7, JunkCloudConfig.getIntValue("junk_scan_eng_setting", "no_such_key", 7));
        assertNotNull(JunkUtils.getWhiteInfoManagerImpl());
        assertNotNull(JunkUtils.getWhiteListImpl());
        assertFalse(RootCommandHelper.getInstance().checkRoot());
        assertTrue(JunkUtils.getContext() != null);
    }
}
