/*
 * Downloads the data files listed in a version config, swaps them into place and then records the
 * new data version. run resets the error code and, unless consumeNewVersion() returns true, calls
 * applyUpdates. applyUpdates checks the overall data version, sums the sizes of the files that
 * need updating and checks free space. It then downloads each missing file through an UpdateWriter
 * that feeds the shared progress object, and finally passes the same file list to replaceFiles.
 * setData must supply both configs before run; without a version config the run only logs and
 * reports.
 */
package com.fenmevex.security.update;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.download.NetLog;
import com.fenmevex.security.update.zip.extract.ZipLog;
import com.fenmevex.security.update.control.UpdateController;
import com.xiaomi.settings.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateTask extends BaseUpdateTask {
    /**
     * Version config: the "version" section maps each file id to its version and also holds a
     * "data" key for the whole data set.
     */
    private ConfigData versionIni;
    /**
     * Data config from which the size, MD5, patch type and path of each file are loaded into
     * FileInfo.
     */
    private ConfigData dataIni;
    private final boolean enabled;
    private String newVersion;
    private String oldVersion;
    /**
     * Package-visible so UpdateWriter can add each written chunk to its counters.
     */
    DownloadProgress progress;
    /**
     * Set in replaceFiles when any replaced file has patch type 1, and reported as isdelta.
     */
    private boolean deltaApplied;

    /**
     * Ignores null, so the version fields stay non-null strings for the result log.
     */
    private void setOldVersion(String version) {
        if (version != null) {
            this.oldVersion = version;
        }
    }

    public void logUpdateResult() {
        // Builds a query-string style line; for example, a delta update that ends with error code
        // 0 gives isdelta=1&issuc=0&oldv=5&newv=6.
        String logMessage = "isdelta=" + (this.deltaApplied ? 1 : 0) + "&issuc=" + getErrorCode() + "&oldv=" + this.oldVersion + "&newv=" + this.newVersion;
        UpdateLogger.getInstance().logDbUpdate(logMessage);
        UpdateLogger.getInstance().logDebug(logMessage);
    }

    public UpdateTask() {
        super(3);
        this.enabled = true;
        this.progress = new DownloadProgress();
        this.deltaApplied = false;
        this.oldVersion = "";
        this.newVersion = "";
    }

    private void applyUpdates() {
        try {
            if (!prepareUpdateData()) {
                return;
            }
            FilePaths.FileInfo fileInfo = new FilePaths.FileInfo();
            UpdateManager manager = UpdateManager.getInstance();
            // Holds only the ids that passed the first pass; the download pass and replaceFiles
            // skip every id not recorded here.
            Map md5Map = new HashMap();
            Collection fileVersions = this.versionIni.getValues("version");
            Iterator it = fileVersions.iterator();
            // first pass: collect the files to update and their total size
            int totalSize = 0;
            while (it.hasNext()) {
                String fileId = (String) it.next();
                if (manager.isValidId(fileId)) {
                    String md5 = manager.getMd5(fileId);
                    if (BaseUpdateTask.needToUpdate(this.versionIni, fileId, md5)) {
                        md5Map.put(fileId, md5);
                        String path = resolveTargetPath(fileId);
                        fileInfo.load(this.dataIni, path);
                        // Sizes come from the data config entry for the resolved path, so
                        // totalSize is the sum of the expected download sizes.
                        totalSize += fileInfo.getSize();
                    }
                }
            }
            // Fails with 3008 before any output file is opened.
            if (!manager.hasEnoughSpace(totalSize)) {
                setErrorCode(3008);
                return;
            }
            Iterator it2 = fileVersions.iterator();
            String basePath = manager.getBasePath();
            // The loop also stops once consumeNewVersion() returns true, and execution then still
            // falls through to replaceFiles.
            while (it2.hasNext() && !consumeNewVersion()) {
                String fileId = (String) it2.next();
                if (manager.isValidId(fileId)) {
                    String md5 = (String) md5Map.get(fileId);
                    if (md5 != null && BaseUpdateTask.needToUpdate(this.versionIni, fileId, md5)) {
                        String path = resolveTargetPath(fileId);
                        fileInfo.load(this.dataIni, path);
                        fileInfo.version = this.versionIni.getValue("version", fileId);
                        // A file already on disk with the expected MD5 is kept; verifyFileChecksum
                        // deletes one whose digest does not match, so the download then starts
                        // from a new file.
                        if (verifyFileChecksum(fileId, fileInfo)) {
                            UpdateLogger.getInstance().logDbUpdate("fileid=" + fileId + "   is already exist!");
                        } else {
                            // writtenBytes restarts at zero for each file, but currentBytes is not
                            // reset here, so it keeps counting across all files of the run.
                            this.progress.fileId = fileId;
                            this.progress.fileSize = fileInfo.fileSize;
                            this.progress.writtenBytes = 0;
                            this.progress.expectedMd5 = manager.getFileMd5(fileId);
                            updateStatus(4);
                            FileOutputStream outputStream = null;
                            int error;
                            try {
                                String filePath = manager.getFilePath(fileId);
                                outputStream = new FileOutputStream(filePath);
                                UpdateWriter writer = new UpdateWriter(this, outputStream);
                                updateStatus(5);
                                // UpdateWriter returns 3002 once the task is pending, so a nonzero
                                // code here can come from a stop as well as from a failed write.
                                error = downloadWithSuffix(basePath, fileInfo, writer);
                                if (error != 0) {
                                    setErrorCode(error);
                                }
                            } catch (Throwable th) {
                                // On an exception the partial file is closed, and deleted if an
                                // error code is set; the exception then reaches the outer catch,
                                // which sets 3003.
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                                if (getErrorCode() != 0) {
                                    File file2 = new File(manager.getFilePath(fileId));
                                    if (file2.exists()) {
                                        file2.delete();
                                    }
                                }
                                throw th;
                            }
                            outputStream.close();
                            // Deletes the partial file so that a later run downloads it again
                            // instead of finding a truncated copy.
                            if (getErrorCode() != 0) {
                                File file = new File(manager.getFilePath(fileId));
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            // The first file that fails ends the whole update: replaceFiles is not
                            // reached and the data version stays unchanged.
                            if (error != 0) {
                                return;
                            }
                            updateStatus(7);
                        }
                    }
                }
            }
            // The data version is advanced only after every prepared file has been renamed into
            // place.
            if (replaceFiles(fileVersions.iterator(), md5Map)) {
                String newDataVersion = this.versionIni.getValue("version", "data");
                UpdateLogger.getInstance().logDbUpdate(" set dataversion = " + newDataVersion);
                manager.setDataVersion(newDataVersion);
            }
        } catch (Exception ex) {
            setErrorCode(3003);
        }
    }

    /**
     * Records the old and new versions for the result log even when no update is needed, and
     * returns true only when the data key needs an update against the current version.
     */
    private boolean prepareUpdateData() {
        if (versionIni != null) {
            String currentVersion = UpdateManager.getInstance().getCurrentVersion();
            String newDataVersion = this.versionIni.getValue("version", "data");
            setOldVersion(currentVersion);
            setNewVersion(newDataVersion);
            if (BaseUpdateTask.needToUpdate(this.versionIni, "data", currentVersion)) {
                return true;
            }
        } else {
            NetLog.getInstance().log("error UpdateData versionIni == null");
            ZipLog.getInstance().logToConsole("error UpdateData versionIni == null");
            UpdateLogger.getInstance().logDbUpdate("error UpdateData versionIni == null");
        }
        return false;
    }

    @Override
    public void run() {
        // Clears the error code first, since logUpdateResult and sendResult read it for this run
        // only.
        setErrorCode(0);
        UpdateController.sendStart();
        updateStatus(3);
        // When the update is skipped, the run still reports status 8 and sends a result.
        if (!consumeNewVersion()) {
            this.deltaApplied = false;
            setNewVersion("");
            setOldVersion("");
            applyUpdates();
        }
        updateStatus(8);
        UpdateController.sendResult(this);
    }

    public DownloadProgress getProgress() {
        return this.progress;
    }

    public void setData(ConfigData versionIni, ConfigData dataIni) {
        this.versionIni = versionIni;
        this.dataIni = dataIni;
    }

    /**
     * Streams the whole file through an MD5 digest in 1024-byte reads and compares the lowercase
     * hex with fileInfo.md5, so an uppercase expected value never matches. Returns false when no
     * expected MD5 is given, when the file is missing or when any exception occurs; a file with
     * the wrong digest is deleted.
     */
    public boolean verifyFileChecksum(String fileId, FilePaths.FileInfo fileInfo) {
        String expectedMd5 = fileInfo.md5;
        String filePath = UpdateManager.getInstance().getFilePath(fileId);
        boolean isValid = false;
        try {
            String md5Hash = fileInfo.md5;
            if (!(md5Hash == null || md5Hash.length() <= 0)) {
                File file = new File(filePath);
                if (file.exists()) {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    FileInputStream fileInputStream = new FileInputStream(file);
                    DigestInputStream digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
                    byte[] tempBuffer = new byte[1024];
                    while (digestInputStream.read(tempBuffer) > 0) {
                    }
                    String computedMd5 = StringUtils.toHex(messageDigest.digest());
                    if (expectedMd5.equals(computedMd5)) {
                        isValid = true;
                    } else {
                        file.delete();
                    }
                    digestInputStream.close();
                }
            }
        } catch (Exception ex) {
        }
        return isValid;
    }

    /**
     * Chooses the alternate or the normal path according to useAltPath; all three passes call
     * this, so they load the same data config entry for an id.
     */
    private String resolveTargetPath(String fileId) {
        UpdateManager manager = UpdateManager.getInstance();
        if (UpdateManager.getInstance().useAltPath()) {
            return FilePaths.getAltFilePath(this.dataIni, fileId, manager.getMd5(fileId));
        }
        return FilePaths.getFilePath(this.dataIni, fileId, manager.getMd5(fileId));
    }

    /**
     * Works in two phases. First, prepareFile builds a source/destination entry for every file;
     * any prepare error sets the error code, marks the manager failed and returns before anything
     * is renamed. Only then are the entries renamed in order, and the first rename that fails
     * returns false, leaving the earlier renames in place.
     */
    private boolean replaceFiles(Iterator it, Map md5Map) {
        FilePaths.FileInfo fileInfo = new FilePaths.FileInfo();
        UpdateManager manager = UpdateManager.getInstance();
        ArrayList replaceList = new ArrayList();
        while (it.hasNext()) {
            String fileId = (String) it.next();
            if (manager.isValidId(fileId)) {
                String md5 = (String) md5Map.get(fileId);
                if (md5 != null && BaseUpdateTask.needToUpdate(this.versionIni, fileId, md5)) {
                    String path = resolveTargetPath(fileId);
                    fileInfo.load(this.dataIni, path);
                    fileInfo.version = this.versionIni.getValue("version", fileId);
                    ReplaceEntry entry = new ReplaceEntry();
                    int error = manager.prepareFile(fileId, fileInfo, entry);
                    if (error != 0) {
                        setErrorCode(error);
                        UpdateLogger.getInstance().logDbUpdate(" \u6570\u636e\u5e93\u66f4\u65b0\u5931\u8d25 file id = " + fileId);
                        manager.setFailed(true);
                        return false;
                    }
                    replaceList.add(entry);
                    int fileMode = manager.getFileMode(fileId);
                    if (1 == fileInfo.patchType) {
                        this.deltaApplied = true;
                    }
                    UpdateLogger.getInstance().logDebug("set the path=" + fileId);
                    // Except for file modes 2 and 3, the per-file version is stored in preferences
                    // during preparation, before any rename happens.
                    if (2 != fileMode && 3 != fileMode) {
                        String fileVersion = this.versionIni.getValue("version", fileId);
                        UpdateLogger.getInstance().logDebug("setFileVersion path = " + fileId);
                        AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext()).setFvValue(fileId, fileVersion);
                    }
                }
            }
        }
        Iterator it2 = replaceList.iterator();
        while (it2.hasNext()) {
            ReplaceEntry entry2 = (ReplaceEntry) it2.next();
            UpdateLogger.getInstance().logDbUpdate(" replace src= " + entry2.sourcePath + "  des = " + entry2.destPath);
            if (!SecurityFileUtils.renameWithRetry(entry2.sourcePath, entry2.destPath)) {
                UpdateLogger.getInstance().logDbUpdate(" file replace failure, ......");
                return false;
            }
        }
        manager.setFailed(false);
        return true;
    }

    private void setNewVersion(String version) {
        if (version != null) {
            this.newVersion = version;
        }
    }

    /**
     * Filled by prepareFile with the paths that the rename phase moves from and to.
     */
    public class ReplaceEntry {
        public String sourcePath;
        public String destPath;
    }

    /**
     * Shared with UpdateWriter, which adds each chunk length to writtenBytes and currentBytes
     * while the download runs.
     */
    public static class DownloadProgress {
        public String fileId;
        public int fileSize;
        public int writtenBytes;
        public String expectedMd5;
        public int currentBytes;

        {
            this.currentBytes = 0;
        }
    }
}
