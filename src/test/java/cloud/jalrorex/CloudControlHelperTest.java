/*
 * Serves a fixed rule-config response from a temporary folder through a local file server and
 * calls CloudConfig.updateData(). It then checks the downloaded values in ToggleListener and
 * CleanManager. setUp builds the response and points the client at the server through a system
 * property. tearDown clears the property and stops the server, so no later test reaches a stopped
 * server.
 */
package cloud.jalrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.install.InstallSource;

import com.fenmevex.security.TestFiles;
import com.xiaomi.teg.config.CloudConfig;
import com.xiaomi.teg.config.CloudDataClient;

import manager.CleanManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import settings.ToggleListener;
import stub.server.FileServer;

/**
 * After a rule-config download, the cloud-control values land in the settings the scans
 * (CleanManager's engine) and the ads (ToggleListener) read.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudControlHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileServer server;

    /**
     * One rule entry with status 1 and version 2; its content is stored as a JSON string, not as a
     * nested object.
     */
    private static JSONObject rule(long id, String module, JSONObject content) throws Exception {
        return new JSONObject().put("status", 1).put("ruleId", id).put("version", 2)
                .put("moduleKey", module).put("content", content.toString());
    }

    @Before
    public void setUp() throws Exception {
        // The settings rule carries the ad values asserted below. The engine rule's engineList is
        // itself a JSON array written as a string inside the content.
        JSONArray rules = new JSONArray()
                .put(rule(1, "CleanerGoSettings", new JSONObject().put("isLiteAdOpen", false)
                        .put("interstitialAdLiteShowTimesPreDay", 6).put("interstitialAdLiteShowInterval", 1234)))
                .put(rule(2, "CleanMasterEngineSettingsGlobal", new JSONObject().put("useEngine", "mi")
                        .put("engineList", "[{\"name\":\"mi\",\"status\":1}]")));
        // code 200 and maxVersion 2, which matches the rules' version.
        JSONObject body = new JSONObject().put("code", 200)
                .put("data", new JSONObject().put("maxVersion", 2).put("rules", rules));
        // Written under the server's root folder at cloud/app/getData.
        TestFiles.write(new File(folder.getRoot(), "cloud/app/getData"), body.toString());
        server = new FileServer(folder.getRoot());
        server.start();
        System.setProperty(CloudDataClient.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(CloudDataClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void downloadedValuesLandInTheScanAndAdSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ToggleListener toggles = new ToggleListener(context);
        CloudConfig.updateData();
        TestFiles.await(() -> {
            // Idles the main looper on every poll, waiting up to 10 s for the per-day count to
            // read 6.
            shadowOf(Looper.getMainLooper()).idle();
            return toggles.getInterstitialAdShowTimesPerDay() == 6;
        }, 10000);
        assertFalse(toggles.isLiteAdOpen());
        assertEquals(1234L, toggles.getInterstitialAdShowInterval());
        // The engine rule's useEngine value shows up as InstallSource.BY_MI in CleanManager.
        assertEquals(InstallSource.BY_MI, CleanManager.getInstance(context).getInstallSource());
    }
}
