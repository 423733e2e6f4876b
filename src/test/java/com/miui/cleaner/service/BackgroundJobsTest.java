/*
 * Exercises the jobs the app schedules on start. Each job is found in Robolectric's job scheduler,
 * its service is built and onStartJob is called, and the main looper is idled until the shadow
 * reports the job finished. The set-up resets the settings singleton and fills the debug-log
 * folder with a 250000-byte file; the scan job must then store that size and show it in its
 * notification. The notification test follows the tap intent into the main activity. The update
 * test serves a newer database from a local file server and checks the version read back from the
 * database file.
 */
package com.miui.cleaner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.fenmevex.security.TestFiles;
import com.fenmevex.security.update.SecurityFileUtils;
import com.fenmevex.security.update.UpdateManager;
import com.miui.cleaner.MainActivity;
import com.miui.cleaner.go.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import format.FileSizeFormatter;
import manager.CleanManager;
import notification.GarbageNotifier;
import stub.server.FileServer;
import whitelist.WhitelistTestUtil;

/** The periodic jobs the app schedules at start: the background scan and the database update. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        context = RuntimeEnvironment.getApplication();
        // The settings store is a singleton; the test's app has fresh preferences.
        ReflectionHelpers.setStaticField(CleanManager.class, "instance", null);
        // The debug-log folder (the white-list config's ad rule, fixed at its first use), which
        // the scan counts as selected junk (type 8).
        WhitelistTestUtil.fillDebugLogFolder("main.log", 250_000);
    }

    /**
     * Idles the looper in 100 ms steps, with a short real sleep for background threads, until the
     * condition holds or 30 s of wall time pass. The final assertion fails the test on timeout.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the service of the job the app scheduled, as the job scheduler does. */
    private JobService startScheduledJob(int id) throws Exception {
        JobInfo job = null;
        // Every pending job is checked; if two shared an id, the last one listed would be used.
        for (JobInfo info : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (info.getId() == id) {
                job = info;
            }
        }
        assertTrue("job " + id + " scheduled", job != null);
        // The service class is loaded by the name the job holds; asSubclass throws
        // ClassCastException if it is not a JobService.
        Class<? extends JobService> cls = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
        JobService service = Robolectric.buildService(cls).create().get();
        // Null is passed as the job parameters. onStartJob must return true, which for a
        // JobService means the work goes on after the call and ends with jobFinished, the state
        // idleUntil waits for.
        assertTrue(service.onStartJob(null));
        return service;
    }

    @Test
    public void scanJobStoresTheJunkSizeAndPostsTheNotification() throws Exception {
        // The last scan was 7 hours ago.
        CleanManager.from(context).edit().setLastScanTime(System.currentTimeMillis() - 7 * 3600_000L).commit();
        JobService service = startScheduledJob(100001);
        idleUntil(() -> shadowOf(service).getIsJobFinished());

        SharedPreferences prefs = context.getSharedPreferences("clean_settings", Context.MODE_PRIVATE);
        // The stored junk size must equal the 250000 bytes of the set-up's log file, so that
        // folder is the only junk this scan may count.
        assertEquals(250_000, prefs.getLong("last_trash_size", -1));
        // The scan time counts as fresh if it lies within one minute of now.
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_scan_time", 0) < 60_000);
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The expected title is the resource string filled with the formatted size, so it follows
        // whatever unit FileSizeFormatter picks.
        assertEquals(context.getString(R.string.notification_garbage_clean_size, FileSizeFormatter.format(context, 250_000)),
                shadowOf(posted.get(0)).getContentTitle().toString());
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, the one a
        // tap would launch.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("extra_auto_start_scan", false));
    }

    @Test
    public void notificationTapOpensTheMainScreenWhichScansByItself() throws Exception {
        GarbageNotifier.notifyGarbageClean(context, 250_000, true, false, false);
        Notification posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The activity is built from the tap intent, so it receives the auto-start extra checked
        // in the previous test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The test never starts a scan itself, so the clean button can only become visible through
        // the activity's own handling of the intent.
        idleUntil(() -> activity.findViewById(R.id.button_clean).getVisibility() == View.VISIBLE);
        // The number view shows 250 for the 250000-byte log file, the size in thousands of bytes
        // rather than in bytes.
        assertEquals("250", ((android.widget.TextView) activity.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void updateJobRunsTheEngineUpdateAndRecordsTheTime() throws Exception {
        // The update server's stand-in offers pathcleane.db 1.0.0.2 over the bundled 1.0.0.1.
        File root = folder.getRoot();
        // Lays out the files the update server offers in the temporary folder, with version
        // 1.0.0.2.
        TestFiles.serve(root, "1.0.0.2", null);
        FileServer server = new FileServer(root);
        server.start();
        // The property points UpdateManager at the local server; clearing it in finally keeps
        // other tests from inheriting it.
        System.setProperty(UpdateManager.SERVER_PROPERTY, server.getUrl());
        try {
            String path = SecurityFileUtils.getPathCleaneDbPath();
            TestFiles.await(() -> "1.0.0.1".equals(SecurityFileUtils.readVersion(SecurityFileUtils.TYPE_SQLITE, path)), 10000);
            JobService service = startScheduledJob(100003);
            idleUntil(() -> shadowOf(service).getIsJobFinished());
            assertEquals("1.0.0.2", SecurityFileUtils.readVersion(SecurityFileUtils.TYPE_SQLITE, path));
            // The same one-minute window as for the scan time decides that the update time was
            // just recorded.
            assertTrue(System.currentTimeMillis() - CleanManager.from(context).getLastUpdateTime() < 60_000);
        } finally {
            System.clearProperty(UpdateManager.SERVER_PROPERTY);
            server.stop();
        }
    }
}
