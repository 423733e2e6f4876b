/*
 * Serves a fixed rule response from a temporary folder through a local FileServer and points
 * CloudDataClient at it with a system property. Before any update, the getter returns the caller's
 * default. After CloudConfig.updateData, it returns the stored rule values, and the local max
 * version is recorded. The update finishes on its own time, so the test polls.
 */
package com.xiaomi.teg.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenmevex.security.TestFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.server.FileServer;

/**
 * The rule config as the app starts it (Application.onCreate inits CloudConfig): an update from
 * the config-server stand-in is stored and the getters return its values.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        // The rule is a JSON object that sits inside the string field "content". Each \\\" in the
        // Java source becomes \" in the file, which is an escaped quote in the outer JSON.
        String rule = "{\\\"cleanMasterNotificationStatus\\\":false,\\\"CnSizeThreshold\\\":48}";
        // One active rule is given, with version 7 and maxVersion 7. The last assertion expects 7
        // to be stored as the local max version.
        TestFiles.write(new File(folder.getRoot(), "cloud/app/getData"), "{\"code\":200,\"data\":{\"maxVersion\":7,\"rules\":["
                + "{\"status\":1,\"ruleId\":11,\"version\":7,\"moduleKey\":\"CmNotificationPriorityConfig\","
                + "\"content\":\"" + rule + "\"}]}}");
        server = new FileServer(folder.getRoot());
        server.start();
        // The property must be set before updateData runs. tearDown clears it so later tests do
        // not reach this server.
        System.setProperty(CloudDataClient.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(CloudDataClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void updateStoresTheServersRulesAndTheGettersReturnThem() throws Exception {
        // Nothing is stored yet, so the default 32 passed by the caller comes back.
        assertEquals(32, CloudConfig.getInt("CmNotificationPriorityConfig", "CnSizeThreshold", 32));
        CloudConfig.updateData();
        // Polls for up to 10000 ms until the stored value 48 replaces the default.
        TestFiles.await(() -> CloudConfig.getInt("CmNotificationPriorityConfig", "CnSizeThreshold", 32) == 48, 10000);
        assertFalse(CloudConfig.getBoolean("CmNotificationPriorityConfig", "cleanMasterNotificationStatus", true));
        assertEquals(7, com.xiaomi.teg.config.device.ConfigPrefs.getLocalMaxVersion());
    }
}
