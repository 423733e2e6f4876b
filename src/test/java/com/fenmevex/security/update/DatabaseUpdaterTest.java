package com.fenmevex.security.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmevex.security.TestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdaterTest {

    @Test
    public void theAppsStartInstallsTheBundledDataFilesWithTheirVersions() throws Exception {
        UpdateManager manager = UpdateManager.getInstance();
        String path = SecurityFileUtils.getPathCleaneDbPath();
        TestFiles.await(() -> "1.0.0.1".equals(SecurityFileUtils.readVersion(SecurityFileUtils.TYPE_SQLITE, path)), 10000);

        String[] ids = {"pathcleanefc", "clearpath5_softdetail", "pathcleane", "clearpath_other",
                "strb_cache_q", "strb_theres_q", "strings2_softdetail", "privacy_cache"};
        // Waits for privacy_cache's version before the loop asserts every id.
        TestFiles.await(() -> "1.0.0.1".equals(manager.getLocalVersion("privacy_cache")), 10000);
        for (String id : ids) {
            assertEquals(id, "1.0.0.1", manager.getLocalVersion(id));
        }
        TestFiles.await(DatabaseUpdater.getInstance()::isFinished, 10000);
        assertTrue(new File(UpdateFiles.getClearPathOtherFile()).isFile());
        assertTrue(new File(SecurityFileUtils.getPathCleanEfcDbPath()).isFile());
    }
}
