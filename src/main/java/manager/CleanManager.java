/*
 * Keeps the cleaner's persistent settings in one private SharedPreferences file, reached through a
 * lazily created process-wide instance built on the application context. Single values are written
 * at once with apply(), while groups of values go through an Editor from edit(). Its chained
 * setters take effect only when commit() or apply() runs. Getters supply defaults, so a fresh
 * install sees network access and auto clean and update on, zero times and counts, and no memory
 * limit.
 */
package manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.cleaner.Application;

import app.clean.settings.AutoCleanInterval;
import app.clean.settings.MemoryLimit;
import app.install.InstallSource;

/**
 * The app's settings store (SharedPreferences "clean_settings"): what was cleaned and when, and
 * the engine and network choices. Writes of several values go through edit().
 */
public class CleanManager {
    private static final String PREFS_NAME = "clean_settings";
    /**
     * Each key keeps one value type, because SharedPreferences throws ClassCastException when a
     * key is read as another type than it was written. The sizes and times here are long;
     * notify_count and the thresholds are int.
     */
    private static final String KEY_CLEANED_SIZE = "cleaned_size";
    private static final String KEY_LAST_TRASH_SIZE = "last_trash_size";
    private static final String KEY_LAST_SCAN_TIME = "last_scan_time";
    private static final String KEY_LAST_CLEAN_TIME = "last_clean_time";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_NOTIFY_COUNT = "notify_count";
    private static final String KEY_NETWORK_ACCESS = "network_access";
    private static final String KEY_INSTALL_SOURCE = "install_source";
    private static final String KEY_AUTO_CLEAN_INTERVAL = "auto_clean_interval";
    private static final String KEY_MANUAL_CONFIG = "manual_config";
    private static final String KEY_AUTO_CLEAN = "auto_clean";
    private static final String KEY_AUTO_UPDATE = "auto_update";
    private static final String KEY_MEMORY_LIMIT = "memory_limit";
    /** In GB; the cloud's notification priority config (GlobalSizeThreshold) sets it. */
    private static final String KEY_GLOBAL_SIZE_THRESHOLD = "global_size_threshold";
    private static final String KEY_ENGINE_LIST = "engine_list";
    private static final String KEY_CN_SIZE_THRESHOLD = "cn_size_threshold";
    private static final String KEY_NOTIFICATION_STATUS = "notification_status";
    private static final String KEY_AWAITING_CLEANUP = "awaiting_cleanup";
    private static final String KEY_AWAITING_CLEANUP_SIZE = "awaiting_cleanup_size";
    private static final String KEY_CLEANUP_STATE = "cleanup_state";
    private static final String KEY_CLEANUP_SIZE = "cleanup_size";

    private static CleanManager instance;
    private final SharedPreferences prefs;

    private CleanManager(Context context) {
        // The application context keeps the singleton from holding an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first calls build only one instance. Contexts passed after the
     * first are ignored.
     */
    public static synchronized CleanManager getInstance(Context context) {
        if (instance == null) {
            instance = new CleanManager(context);
        }
        return instance;
    }

    public static CleanManager from(Context context) {
        return getInstance(context);
    }

    /** Whether the cleaner may use the network (for icons and cloud rules). */
    public static boolean isSupported() {
        // Goes through the instance built from Application.getInstance(), so callers need no
        // context. The result is true while no value is stored.
        return getInstance(Application.getInstance()).isNetworkAccessAllowed();
    }

    public boolean isNetworkAccessAllowed() {
        return prefs.getBoolean(KEY_NETWORK_ACCESS, true);
    }

    public InstallSource getInstallSource() {
        // Reads the name written by Editor.setDefaultEngine. Enum valueOf throws
        // IllegalArgumentException for a stored name that matches no constant.
        return InstallSource.valueOf(prefs.getString(KEY_INSTALL_SOURCE, InstallSource.BY_XIAOMI.name()));
    }

    /** Adds to the bytes cleaned over the app's life. */
    public synchronized void addCleanedSize(long size) {
        // Synchronized read-then-write, so concurrent adds through this instance are not lost.
        // apply() updates memory at once, so the next read sees the sum. Example: 100 stored plus
        // 50 gives 150.
        prefs.edit().putLong(KEY_CLEANED_SIZE, getCleanedSize() + size).apply();
    }

    private long getCleanedSize() {
        return prefs.getLong(KEY_CLEANED_SIZE, 0);
    }

    public void setLastTrashSize(long size) {
        prefs.edit().putLong(KEY_LAST_TRASH_SIZE, size).apply();
    }

    /**
     * 0 means never recorded; Editor.setLastScanTime writes it.
     */
    public long getLastScanTime() {
        return prefs.getLong(KEY_LAST_SCAN_TIME, 0);
    }

    /**
     * 0 means never recorded; Editor.setLastCleanTime writes it.
     */
    public long getLastCleanTime() {
        return prefs.getLong(KEY_LAST_CLEAN_TIME, 0);
    }

    /**
     * 0 means never recorded; Editor.setLastUpdateTime writes it.
     */
    public long getLastUpdateTime() {
        return prefs.getLong(KEY_LAST_UPDATE_TIME, 0);
    }

    public int getNotifyCount() {
        return prefs.getInt(KEY_NOTIFY_COUNT, 0);
    }

    /** How often the background scan may remind of junk; DAILY until set. */
    public AutoCleanInterval getAutoCleanInterval() {
        // Written together with the manual flag by Editor.putAutoCleanInterval. A stored name that
        // matches no constant makes valueOf throw.
        return AutoCleanInterval.valueOf(prefs.getString(KEY_AUTO_CLEAN_INTERVAL,
                AutoCleanInterval.getDefault().name()));
    }

    /** Whether the user chose the interval (then the scan job leaves it alone). */
    public boolean isManualConfig() {
        return prefs.getBoolean(KEY_MANUAL_CONFIG, false);
    }

    /** Whether the background scan tells of junk above the memory limit. */
    public boolean isAutoCleanEnabled() {
        return prefs.getBoolean(KEY_AUTO_CLEAN, true);
    }

    /** Whether the clean-up databases are updated in the background. */
    public boolean isAutoUpdateEnabled() {
        return prefs.getBoolean(KEY_AUTO_UPDATE, true);
    }

    /** The junk size above which the user is told; null when none is set. */
    public MemoryLimit getMemoryLimit() {
        // -1 is the unset sentinel, and any negative stored value also yields null.
        long bytes = prefs.getLong(KEY_MEMORY_LIMIT, -1);
        return bytes < 0 ? null : MemoryLimit.findForValue(bytes);
    }

    /** Used data size in GB above which the junk notification floats. */
    public long getFloatingThreshold() {
        // Stored as an int by Editor.setGlobalSizeThreshold and widened to long here; 0 when never
        // set.
        return prefs.getInt(KEY_GLOBAL_SIZE_THRESHOLD, 0);
    }

    public void setAwaitingCleanup(boolean awaiting, long size) {
        // Flag and size go into one editor, so they are saved together.
        prefs.edit().putBoolean(KEY_AWAITING_CLEANUP, awaiting).putLong(KEY_AWAITING_CLEANUP_SIZE, size).apply();
    }

    public void setCleanupState(boolean pending, long size) {
        // Flag and size go into one editor, so they are saved together.
        prefs.edit().putBoolean(KEY_CLEANUP_STATE, pending).putLong(KEY_CLEANUP_SIZE, size).apply();
    }

    public Editor edit() {
        // Each call wraps a fresh SharedPreferences.Editor. Nothing is stored until commit() or
        // apply(), and an Editor dropped without either loses its changes.
        return new Editor(prefs.edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor setLastScanTime(long time) {
            editor.putLong(KEY_LAST_SCAN_TIME, time);
            return this;
        }

        public Editor setLastCleanTime(long time) {
            editor.putLong(KEY_LAST_CLEAN_TIME, time);
            return this;
        }

        public Editor setLastUpdateTime(long time) {
            editor.putLong(KEY_LAST_UPDATE_TIME, time);
            return this;
        }

        public Editor setNotifyCount(int count) {
            editor.putInt(KEY_NOTIFY_COUNT, count);
            return this;
        }

        public Editor putAutoCleanInterval(AutoCleanInterval interval, boolean manual) {
            editor.putString(KEY_AUTO_CLEAN_INTERVAL, interval.name());
            // Both values go into the same editor, so isManualConfig matches the interval once the
            // editor is applied.
            editor.putBoolean(KEY_MANUAL_CONFIG, manual);
            return this;
        }

        public Editor setDefaultEngine(InstallSource source) {
            editor.putString(KEY_INSTALL_SOURCE, source.name());
            return this;
        }

        public Editor setEngineList(String engines) {
            editor.putString(KEY_ENGINE_LIST, engines);
            return this;
        }

        public Editor setCnSizeThreshold(int threshold) {
            editor.putInt(KEY_CN_SIZE_THRESHOLD, threshold);
            return this;
        }

        public Editor setGlobalSizeThreshold(int threshold) {
            editor.putInt(KEY_GLOBAL_SIZE_THRESHOLD, threshold);
            return this;
        }

        public Editor setNotificationStatus(boolean open) {
            editor.putBoolean(KEY_NOTIFICATION_STATUS, open);
            return this;
        }

        /**
         * Writes synchronously and returns whether the write succeeded. apply() instead returns at
         * once and writes to disk later.
         */
        public boolean commit() {
            return editor.commit();
        }

        public void apply() {
            editor.apply();
        }
    }
}
