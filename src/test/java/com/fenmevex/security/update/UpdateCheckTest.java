package com.fenmevex.security.update;

import static org.junit.Assert.assertEquals;

import com.fenmevex.security.TestFiles;
import com.fenmevex.security.monitor.MonitorManager;
import com.fenmevex.security.update.control.UpdateController;
import com.fenmevex.security.update.download.NetReqManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.FileServer;

/**
 * The online update of a data file against the update-server stand-in: the version list names a
 * newer pathcleane.db, which is downloaded as a zip, checked and put in place of the installed one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileServer server;
    /**
     * A new field for each test instance, so each test sees only its own task.
     */
    private final AtomicReference<UpdateTask> finished = new AtomicReference<>();
    private final MonitorManager.MonitorListener resultListener = (what, code, task) -> {
        // Integer.valueOf(...).equals matches a boxed code and is false for null. The first test
        // receives a task with error code 0 through this path, so this code carries successful
        // results too.
        if (Integer.valueOf(UpdateController.MSG_ERROR).equals(code)) {
            finished.set((UpdateTask) task);
        }
        return 0;
    };

    @Before
    public void setUp() throws Exception {
        server = new FileServer(folder.getRoot());
        server.start();
        System.setProperty(UpdateManager.SERVER_PROPERTY, server.getUrl());
        // The listener is removed in tearDown, so later tests do not write into an old test's
        // field.
        MonitorManager.getInstance().addListener(MonitorManager.TYPE_LAST, resultListener, 0);
        String path = SecurityFileUtils.getPathCleaneDbPath();
        TestFiles.await(() -> "1.0.0.1".equals(SecurityFileUtils.readVersion(SecurityFileUtils.TYPE_SQLITE, path)), 10000);
    }

    @After
    public void tearDown() {
        MonitorManager.getInstance().removeListener(MonitorManager.TYPE_LAST, resultListener);
        System.clearProperty(UpdateManager.SERVER_PROPERTY);
        server.stop();
    }

    private UpdateTask checkAndWait() throws Exception {
        NetReqManager.getInstance().forceCheck();
        // Waits up to 15 s for the listener to record a task.
        TestFiles.await(() -> finished.get() != null, 15000);
        return finished.get();
    }

    @Test
    public void aNewerDataFileIsDownloadedVerifiedAndInstalled() throws Exception {
        // Passing null gives the zip's real MD5, so the download passes the check.
        TestFiles.serve(folder.getRoot(), "1.0.0.2", null);
        UpdateTask task = checkAndWait();

        assertEquals(0, task.getErrorCode());
        assertEquals("1.0.0.2", SecurityFileUtils.readVersion(SecurityFileUtils.TYPE_SQLITE, SecurityFileUtils.getPathCleaneDbPath()));
        assertEquals("1.0.0.2", UpdateManager.getInstance().getLocalVersion("pathcleane"));
        // The data version also follows the new file's version.
        assertEquals("1.0.0.2", UpdateManager.getInstance().getDataVersion());
    }

    @Test
    public void aDownloadWhoseMd5DoesNotMatchIsRefused() throws Exception {
        TestFiles.serve(folder.getRoot(), "1.0.0.3", "00000000000000000000000000000000");
        // Read before the check so the assert can show it was left unchanged.
        String dataVersion = UpdateManager.getInstance().getDataVersion();
        UpdateTask task = checkAndWait();

        assertEquals(BaseUpdateTask.STATUS_VERIFY_FAILED, task.getErrorCode());
        assertEquals("1.0.0.1", SecurityFileUtils.readVersion(SecurityFileUtils.TYPE_SQLITE, SecurityFileUtils.getPathCleaneDbPath()));
        assertEquals(dataVersion, UpdateManager.getInstance().getDataVersion());
    }

    @Test
    public void aPatchThatCannotBeAppliedKeepsTheInstalledFile() throws Exception {
        File delta = TestFiles.write(new File(folder.getRoot(), "data/pathcleane.patch"), "delta");
        TestFiles.serveInfo(folder.getRoot(), "1.0.0.4",
                "suffix=pathcleane.patch\nsize=" + delta.length() + "\nmd5=" + TestFiles.md5(delta) + "\npatch=1\n");
        UpdateTask task = checkAndWait();

        assertEquals(BaseUpdateTask.STATUS_INSTALL_FAILED, task.getErrorCode());
        // The installed file still reads 1.0.0.1.
        assertEquals("1.0.0.1", SecurityFileUtils.readVersion(SecurityFileUtils.TYPE_SQLITE, SecurityFileUtils.getPathCleaneDbPath()));
    }
}
