/*
 * Loads the bundled version.ini into a ConfigData on initialize and builds the data folder from
 * its [data] path_data value. start then hands that config to DatabaseUpdater and, when a server
 * property is set and updating is enabled in preferences, wakes the UpdateController once the
 * bundled files are installed. initialize must run before start and before any path, version or
 * preference method, because context, config, baseDir and dataPath stay null until then. File ids
 * added through register map to UpdateFileEntry records, which drive path lookup, version reading
 * and the staging of downloads in prepareFile.
 */
package com.fenmevex.security.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.fenmevex.security.AppInfo;
import com.fenmevex.security.update.control.UpdateController;
import com.fenmevex.security.update.zip.DatabaseUpdateTask;
import com.xiaomi.settings.AppPreferences;
import com.xiaomi.teg.config.device.IoUtils;
import com.xiaomi.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The data-file system's centre: reads assets/version.ini, installs the bundled data files
 * through DatabaseUpdater, knows where each file lives and which version it has, and owns the
 * online update chain (UpdateController + DatabaseUpdateTask).
 * <p>
 * Data files live in dataDir/&lt;[data] path_data&gt;/. A name given to getFilePath is a file name,
 * except a registered file id (a version.ini section), which names the file's download in the
 * download cache; prepareFile then stages it for the rename over the installed file.
 * <p>
 * The update server's address is the system property {@link #SERVER_PROPERTY} (for example
 * "http://127.0.0.1:8080/"); without it no update check runs.
 */
public class UpdateManager {
    /**
     * Read through System.getProperty on every getUrlRoot call, so a changed value applies to the
     * next lookup without a new initialize.
     */
    public static final String SERVER_PROPERTY = "com.fenmevex.update.server";
    private static final String VERSION_INI = "version.ini";
    /**
     * Serves as both the preferences key for the overall data version and the version.ini section
     * that getDataVersion falls back on.
     */
    private static final String DATA_VERSION_KEY = "data";

    /**
     * Created on first use by getInstance under the class lock and shared by every caller
     * afterwards.
     */
    private static UpdateManager instance;

    /**
     * Keyed by file id. ConcurrentHashMap rejects null keys, so register and the lookups in
     * getLocalVersion, getFileMd5, getFileMode and prepareFile need a non-null id. getFilePath and
     * hasFileId test for null first.
     */
    private final Map<String, UpdateFileEntry> entries = new ConcurrentHashMap<String, UpdateFileEntry>();
    /**
     * A single worker thread, so tasks given to startTask run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private ConfigData config;
    private String baseDir;
    private String dataPath;
    /**
     * Volatile so that isInitialized can read the flag from any thread without the lock.
     */
    private volatile boolean initialized;
    private boolean failed;
    private UpdateController controller;
    private DatabaseUpdateTask databaseTask;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Holds one version.ini section: type is the value parsed by FilePaths.parseSwitch and
     * compared with the SecurityFileUtils TYPE_ constants, and fileName is the file's name under
     * dataPath.
     */
    public static class UpdateFileEntry {
        public int type;
        public String fileName;

        /**
         * Fills both fields from the section's "type" and "name" keys and overwrites any earlier
         * values.
         */
        public void load(ConfigData config, String section) {
            type = FilePaths.parseSwitch(config.getValue(section, "type"));
            fileName = config.getValue(section, "name");
        }
    }

    public synchronized void initialize(Context ctx) {
        // The application context is preferred so that the long-lived singleton does not hold an
        // activity. The given context is used only when getApplicationContext returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        baseDir = SecurityFileUtils.withTrailingSeparator(context.getFilesDir().getAbsolutePath());
        // Registered file ids resolve into this download folder in getFilePath.
        DownloadCache.getInstance().initCacheDir(baseDir + "download");
        config = new ConfigData();
        InputStream in = null;
        try {
            in = context.getAssets().open(VERSION_INI);
            config.load(new InputStreamReader(in, "utf-8"));
        } catch (IOException e) {
            // A missing or unreadable version.ini is only printed, and initialization carries on
            // with whatever config holds. path_data may then be null, in which case dataPath falls
            // back to the bare dataDir.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        String path = config.getValue("data", "path_data");
        // For example, path_data "db" gives dataDir + "/db/", and no path_data gives dataDir +
        // "/". The inner call keeps the two parts from running together.
        dataPath = SecurityFileUtils.withTrailingSeparator(
                SecurityFileUtils.withTrailingSeparator(appInfo.dataDir) + (path == null ? "" : path));
        SecurityFileUtils.ensureDirectory(dataPath);
        // Set only after the data folder has been created, so a true isInitialized means the paths
        // are ready. A failed asset read still ends here with true.
        initialized = true;
    }

    /** Installs the bundled files off the calling thread and sets up the online update chain. */
    public synchronized void start() {
        // Runs on every start call, unlike the controller setup below, which happens only once.
        DatabaseUpdater.getInstance().runUpdateAsync(config);
        // The null check makes the task, controller and callback a one-time setup, so later start
        // calls reuse the same chain.
        if (controller == null) {
            databaseTask = new DatabaseUpdateTask();
            controller = new UpdateController();
            controller.setCallback(new AutoUpdate());
        }
        // getUrlRoot is null when the property is unset or empty, so without a server no check
        // thread starts. The preference is read again on each start.
        if (getUrlRoot() != null && AppPreferences.getInstance(context).isUpdateDatabaseEnabled()) {
            // Checks once the bundled files are in place; on its own thread, so a long wait holds
            // up no task.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The wait blocks only this named thread. controller was assigned under the
                    // lock before the thread was started, so it is non-null here.
                    UpdateFiles.waitUntilUpdated();
                    controller.reset();
                }
            }, "dataUpdateCheck").start();
        }
    }

    /** Downloads and installs the data files as soon as a check has found them. */
    private class AutoUpdate implements UpdateController.UpdateCallback {
        @Override
        public void onResult(int result) {
            // The result is only logged; nothing here retries.
            UpdateLogger.getInstance().logDbUpdate("data update result " + result);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onComplete(int result, long size, String version) {
            // Downloads only when the check reported result 0 and a positive size. A non-zero
            // result, or result 0 with size 0, ends here with no download.
            if (result == 0 && size > 0) {
                controller.start();
            }
        }
    }

    /** The online update chain's controller; null until start. */
    public synchronized UpdateController getController() {
        return controller;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getBaseDir() {
        return baseDir;
    }

    /**
     * For example, a registered "upDatabase" gives its download-cache path, while "rules.db" gives
     * dataPath + "rules.db". A null name skips the map and is appended as the text "null".
     */
    public String getFilePath(String name) {
        if (name != null && entries.containsKey(name)) {
            return DownloadCache.getInstance().getCachePath(name);
        }
        return dataPath + name;
    }

    public String getStoragePath(String name) {
        // A null name returns baseDir itself, and ZipManager builds its zipfiles paths on that.
        return name == null ? baseDir : baseDir + name;
    }

    public String getPath(String name) {
        return getStoragePath(name);
    }

    /** The patch tool is a bundled binary this build does not have, so patches are never offered. */
    public String getPatchToolPath() {
        return null;
    }

    public String getCfgPath() {
        return "cloudcfg.ini";
    }

    public String getDataVersion() {
        // The preference value wins. When it is empty, the version from version.ini [data] is
        // used. Before initialize both context and config are null, and the result is null.
        String version = context == null ? null
                : AppPreferences.getInstance(context).getFvValue(DATA_VERSION_KEY);
        if (StringUtils.isEmpty(version)) {
            version = config == null ? null : config.getValue(DATA_VERSION_KEY, "version");
        }
        return version;
    }

    public void setDataVersion(String version) {
        // Needs initialize first, because context is passed on as it is.
        AppPreferences.getInstance(context).setFvValue(DATA_VERSION_KEY, version);
    }

    public String getCurrentVersion() {
        return getDataVersion();
    }

    public String getLibraryVersion() {
        return AppInfo.VERSION_NAME;
    }

    public String getVersion() {
        return getLibraryVersion();
    }

    public String getApkVersion() {
        return AppInfo.VERSION_NAME;
    }

    /** The update server's root URL, ending in "/", or null when none is set. */
    public String getUrlRoot() {
        String root = System.getProperty(SERVER_PROPERTY);
        if (StringUtils.isEmpty(root)) {
            return null;
        }
        // For example, "srv" becomes "srv/" and "srv/" stays unchanged; an unset or empty property
        // gives null.
        return root.endsWith("/") ? root : root + "/";
    }

    public String getIniBase() {
        return "version_data.ini";
    }

    public String getBasePath() {
        // For example, root "srv/" gives "srv/data/", and getDownloadUrl("upDatabase") gives
        // "srv/data/upDatabase".
        return getUrlRoot() + "data/";
    }

    public String getDownloadUrl(String fileId) {
        return getBasePath() + fileId;
    }

    public void register(String key, UpdateFileEntry entry) {
        // Registering an existing key replaces its entry. A registered key also switches
        // getFilePath for that name over to the download cache.
        entries.put(key, entry);
    }

    public boolean hasFileId(String fileId) {
        return fileId != null && entries.containsKey(fileId);
    }

    public boolean isValidId(String fileId) {
        // True only for a registered id whose type is not TYPE_DEPRECATED.
        return hasFileId(fileId) && entries.get(fileId).type != SecurityFileUtils.TYPE_DEPRECATED;
    }

    /** The installed version of a file: from the file itself (types 2, 3) or the preferences. */
    public String getLocalVersion(String fileId) {
        UpdateFileEntry entry = entries.get(fileId);
        if (entry == null) {
            return null;
        }
        // Unregistered ids return null above. Binary and SQLite files ignore the preferences
        // entirely, while other types use the preference stored under the file id and read the
        // file only when that preference is empty.
        String path = dataPath + entry.fileName;
        if (entry.type == SecurityFileUtils.TYPE_BINARY || entry.type == SecurityFileUtils.TYPE_SQLITE) {
            return SecurityFileUtils.readVersion(entry.type, path);
        }
        String version = AppPreferences.getInstance(context).getFvValue(fileId);
        return StringUtils.isEmpty(version) ? SecurityFileUtils.readVersion(entry.type, path) : version;
    }

    public String getMd5(String fileId) {
        // Returns the getLocalVersion value unchanged rather than a computed digest; getFileMd5 is
        // the one that hashes the file.
        return getLocalVersion(fileId);
    }

    /** The MD5 of the installed file, or null. */
    public String getFileMd5(String fileId) {
        UpdateFileEntry entry = entries.get(fileId);
        if (entry == null) {
            return null;
        }
        // Hashes the installed file in the data folder on each call, not the download.
        return Md5Util.fileMd5(new File(dataPath + entry.fileName));
    }

    public int getFileMode(String fileId) {
        UpdateFileEntry entry = entries.get(fileId);
        // Unregistered ids give TYPE_NONE.
        return entry == null ? SecurityFileUtils.TYPE_NONE : entry.type;
    }

    public boolean useAltPath() {
        return false;
    }

    /**
     * Turns a finished download into the file to rename over the installed one: unpacked (and
     * checked against zipmd5) for a zip, patched for a patch, as is otherwise. Returns 0 or an
     * error code.
     */
    public int prepareFile(String fileId, FilePaths.FileInfo info, UpdateTask.ReplaceEntry entry) {
        UpdateFileEntry file = entries.get(fileId);
        String downloaded = getFilePath(fileId);
        // Requires both a registered id and an existing regular file in the cache; otherwise it
        // fails before anything on disk is touched.
        if (file == null || !new File(downloaded).isFile()) {
            return BaseUpdateTask.STATUS_INSTALL_FAILED;
        }
        String dest = dataPath + file.fileName;
        String staged = downloaded;
        if (info.compressed) {
            // For example, for "rules.db" the zip is unpacked to dataPath + "rules.db.new" and
            // checked against zipMd5.
            staged = dest + ".new";
            int code = SecurityFileUtils.extractZipWithCode(downloaded, staged, info.zipMd5);
            // The cached zip is deleted before the code is checked, so it is gone whether or not
            // unpacking succeeded. A non-zero code from extractZipWithCode is returned as it is.
            new File(downloaded).delete();
            if (code != 0) {
                return code;
            }
        } else if (info.patchType == 1) {
            staged = dest + ".new";
            // Applies the downloaded patch to the installed file and writes the result to the
            // ".new" file. The patch file stays in the cache here.
            if (!SecurityFileUtils.applyBinaryPatch(dest, downloaded, staged, info.zipMd5)) {
                return BaseUpdateTask.STATUS_INSTALL_FAILED;
            }
        }
        // Reached only on success, so any failing return leaves entry untouched. For a plain
        // download the cached file itself becomes sourcePath.
        entry.sourcePath = staged;
        entry.destPath = dest;
        return 0;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /** Free space of the data folder (read from the file system, which every host reports). */
    public boolean hasEnoughSpace(int size) {
        // Strictly greater, so 100 usable bytes for size 100 gives false. File.getUsableSpace
        // returns 0 for a path with no partition behind it, so this is false while the folder is
        // missing.
        return new File(dataPath).getUsableSpace() > size;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public void startTask(Runnable task) {
        executor.execute(task);
    }

    public static boolean deleteFile(String path) {
        return SecurityFileUtils.deleteFile(path);
    }

    /** Copies an asset to dest; false when the asset can't be read or written. */
    public static boolean updateFile(String assetPath, String dest) {
        // Returns false when the asset can't be opened. Otherwise the stream is closed in finally,
        // whatever the write returns.
        InputStream in = SecurityFileUtils.openAsset(assetPath);
        if (in == null) {
            return false;
        }
        try {
            return SecurityFileUtils.writeStreamToFile(in, new File(dest));
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Unpacks the first entry of a zip asset to dest. */
    public static boolean extractResource(String assetPath, String dest) {
        InputStream in = SecurityFileUtils.openAsset(assetPath);
        if (in == null) {
            return false;
        }
        ZipInputStream zip = new ZipInputStream(in);
        try {
            // Only the first entry is written and any later entries are ignored. An empty zip
            // gives a null entry and returns false, and closing the ZipInputStream also closes the
            // asset stream.
            ZipEntry entry = zip.getNextEntry();
            return entry != null && SecurityFileUtils.writeStreamToFile(zip, new File(dest));
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(zip);
        }
    }
}
