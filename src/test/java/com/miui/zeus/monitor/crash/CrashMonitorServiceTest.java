/*
 * Checks that an uncaught exception on a thread goes through the crash reporter to the monitor
 * service. After init with debug on, a thread throws, and the started service intent is taken from
 * the shadow application. The service is then built and handed that intent directly. The test
 * looks for a crash event among the analytics helper's tracked events, and for a crash record
 * written under the app's files folder or, failing that, under external storage.
 */
package com.miui.zeus.monitor.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.zeus.gmc.sdk.mobileads.msa.analytics.AnalyticsUtilHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import crash.CrashReporter;

@RunWith(RobolectricTestRunner.class)
public class CrashMonitorServiceTest {

    /**
     * Searches depth first and returns the content of the first file whose text holds the
     * MEDIATION module line. It returns null when a folder can't be listed or no file matches, and
     * reads files in the platform charset.
     */
    private static String findRecord(File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String found = f.isDirectory() ? findRecord(f) : new String(Files.readAllBytes(f.toPath()));
            if (found != null && found.contains("module_name:MEDIATION")) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void uncaughtCrashIsRecordedByTheMonitor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The handler is installed once per process (the ad SDK's init may have done it already).
        CrashReporter.getInstance().setSdkInfo("mediation-sdk").setDebug(true).init(app, "MEDIATION");
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // The join has a timeout so a stuck handler cannot hang the test; the thread's exception
        // goes to the uncaught handler and is not rethrown here.
        thread.join(5000);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("monitor started", started);
        assertEquals(CrashMonitorService.class.getName(), started.getComponent().getClassName());
        CrashMonitorService service = Robolectric.buildService(CrashMonitorService.class, started).create().get();
        // onHandleIntent is called by hand because building the service does not deliver the
        // intent to it.
        service.onHandleIntent(started);

        boolean tracked = false;
        for (Map<String, Object> event : AnalyticsUtilHelper.getInstance(app).getTrackedEvents()) {
            // The |= keeps the flag true once any single event matches the key, the exception text
            // and the module together.
            tracked |= "systemadsolution_crash".equals(event.get("_configKey"))
                    && String.valueOf(event.get("exception")).contains("IllegalStateException: boom")
                    && "MEDIATION".equals(event.get("module_name"));
        }
        assertTrue("crash event tracked", tracked);
        String record = findRecord(app.getFilesDir());
        // The record may be in either place, so external storage is searched only when the files
        // folder holds none.
        if (record == null) {
            record = findRecord(Environment.getExternalStorageDirectory());
        }
        assertNotNull("crash written to a file in debug mode", record);
        assertTrue(record.contains("mediation-sdk") && record.contains("IllegalStateException: boom"));
    }
}
