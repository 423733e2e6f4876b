/*
 * Checks that the wake config starts without a value, that init fetches the version list and the
 * ini file from a local file server, and that the parsed values can then be read through the
 * config object and through CloudCfgReader. setUp writes both served files into a temporary
 * folder, starts the server, points UpdateManager at it through a system property and registers a
 * TYPE_SLOT_9 listener. tearDown undoes these steps in reverse. The listener keeps the map it
 * receives, so the test can check which database version was passed on.
 */
package com.xiaomi.cloudcfg;

import static org.junit.Assert.assertEquals;

import com.fenmevex.security.TestFiles;
import com.fenmevex.security.monitor.MonitorManager;
import com.fenmevex.security.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.FileServer;

/**
 * The wake config as the clean service's init starts it: the version list from the stand-in server
 * names a config version, the config file is downloaded and stored, and the readers return its
 * values; the list's database version goes on to the data-file chain (TYPE_SLOT_9).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudWakeConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileServer server;
    private final AtomicReference<Object> versions = new AtomicReference<>();
    /**
     * Keeps only the map argument and overwrites any earlier one, so the final assertion sees the
     * last notification.
     */
    private final MonitorManager.MonitorListener versionListener = (what, map, extra) -> {
        versions.set(map);
        return 0;
    };

    @Before
    public void setUp() throws Exception {
        TestFiles.write(new File(folder.getRoot(), "vendor/getversions.php"),
                "{\"SDKCloudConfig\": \"3\", \"upDatabase\": \"1.0.0.1\"}");
        // The Java literal writes a backslash followed by n, not a line break. The reader is
        // expected to turn it into CRLF, as the "a\r\nb" assertion shows.
        TestFiles.write(new File(folder.getRoot(), "cloudcfg.ini"),
                "[cloudwakeconfig]\nwake_interval=45\nwake_text=a\\nb\n");
        server = new FileServer(folder.getRoot());
        server.start();
        // Cleared in tearDown, so a later test does not pick up the URL of a server that has been
        // stopped.
        System.setProperty(UpdateManager.SERVER_PROPERTY, server.getUrl());
        MonitorManager.getInstance().addListener(MonitorManager.TYPE_SLOT_9, versionListener, 0);
    }

    @After
    public void tearDown() {
        MonitorManager.getInstance().removeListener(MonitorManager.TYPE_SLOT_9, versionListener);
        System.clearProperty(UpdateManager.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void initDownloadsTheConfigTheServerNamesAndTheReadersReturnIt() throws Exception {
        CloudWakeConfig config = CloudWakeConfig.getInstance();
        // Nothing has been loaded yet, so the reader falls back to the default 0.
        assertEquals(0, config.getInt("wake_interval", 0));
        config.init(RuntimeEnvironment.getApplication());
        // init works in the background, so the test polls for up to 10000 ms until the downloaded
        // 45 becomes readable.
        TestFiles.await(() -> config.getInt("wake_interval", 0) == 45, 10000);
        assertEquals("a\r\nb", CloudCfgReader.getConfig(CloudWakeConfig.CONFIG_NAME, "wake_text", null));
        // The listener must have been called by the time the config value is visible; otherwise
        // versions still holds null.
        assertEquals("1.0.0.1", ((Map) versions.get()).get("upDatabase"));
    }
}
