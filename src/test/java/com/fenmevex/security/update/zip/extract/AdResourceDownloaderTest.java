/*
 * Runs a resource download end to end against a local file server. The test builds a zip holding
 * one text file and serves a JSON listing at api/GetRes that names the zip with its URL and MD5.
 * It then points the downloader at the server through a system property and starts the download
 * for version 7. Once the app preferences record that version, the test reads the unpacked file
 * and the version the zip manager keeps for the resource. The tear-down clears the property and
 * stops the server, so later tests never reach either.
 */
package com.fenmevex.security.update.zip.extract;

import static org.junit.Assert.assertEquals;

import com.fenmevex.security.TestFiles;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.download.NetReqManager;
import com.xiaomi.settings.AppPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stub.server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class AdResourceDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileServer server;

    @After
    public void tearDown() {
        System.clearProperty(NetReqManager.RESOURCE_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theListedResourceZipIsDownloadedCheckedAndUnpacked() throws Exception {
        server = new FileServer(folder.getRoot());
        server.start();
        File zip = TestFiles.zip(new File(folder.getRoot(), "zips/banner.zip"), "banner/text.txt",
                TestFiles.write(folder.newFile("text.txt"), "hello"));
        TestFiles.write(new File(folder.getRoot(), "api/GetRes"), "{\"ver\": \"7\", \"data\": [{\"name\": \"banner\","
                + " \"ver\": \"1.0.0.1\", \"id\": \"banner\", \"url\": \"" + server.getUrl() + "zips/banner.zip\","
                + " \"md5\": \"" + TestFiles.md5(zip) + "\"}]}");
        // The trailing slash is cut off the server URL, so the property holds the bare base
        // address and the downloader's path is appended to it.
        System.setProperty(NetReqManager.RESOURCE_SERVER_PROPERTY, server.getUrl().replaceAll("/$", ""));

        AdResourceDownloader.getInstance().startDownload("7");
        AppPreferences prefs = AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext());
        TestFiles.await(() -> "7".equals(prefs.getZipFileVersion()), 10000);

        // The resource name appears twice in the path: once for the resource folder under
        // zipfiles, and once from the entry path banner/text.txt the zip was built with.
        File unpacked = new File(UpdateManager.getInstance().getStoragePath(null), "zipfiles/banner/banner/text.txt");
        assertEquals("hello", new String(Files.readAllBytes(unpacked.toPath()), "UTF-8"));
        assertEquals("1.0.0.1", ZipManager.getInstance().getVersion("banner"));
    }
}
