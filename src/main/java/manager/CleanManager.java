package manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.cleaner.Application;

import app.install.InstallSource;

/**
 * The app's settings store (SharedPreferences "clean_settings"): what was cleaned and when, and
 * the engine and network choices. Writes of several values go through edit().
 */
public class CleanManager {
    private static final String PREFS_NAME = "clean_settings";
    private static final String KEY_CLEANED_SIZE = "cleaned_size";
    private static final String KEY_LAST_TRASH_SIZE = "last_trash_size";
    private static final String KEY_LAST_SCAN_TIME = "last_scan_time";
    private static final String KEY_LAST_CLEAN_TIME = "last_clean_time";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_NOTIFY_COUNT = "notify_count";
    private static final String KEY_NETWORK_ACCESS = "network_access";
    private static final String KEY_INSTALL_SOURCE = "install_source";

    private static CleanManager instance;
    private final SharedPreferences prefs;

    private CleanManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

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
        return getInstance(Application.getInstance()).isNetworkAccessAllowed();
    }

    public boolean isNetworkAccessAllowed() {
        return prefs.getBoolean(KEY_NETWORK_ACCESS, true);
    }

    public InstallSource getInstallSource() {
        return InstallSource.valueOf(prefs.getString(KEY_INSTALL_SOURCE, InstallSource.BY_XIAOMI.name()));
    }

    /** Adds to the bytes cleaned over the app's life. */
    public synchronized void addCleanedSize(long size) {
        prefs.edit().putLong(KEY_CLEANED_SIZE, getCleanedSize() + size).apply();
    }

    private long getCleanedSize() {
        return prefs.getLong(KEY_CLEANED_SIZE, 0);
    }

    public void setLastTrashSize(long size) {
        prefs.edit().putLong(KEY_LAST_TRASH_SIZE, size).apply();
    }

    public long getLastScanTime() {
        return prefs.getLong(KEY_LAST_SCAN_TIME, 0);
    }

    public long getLastCleanTime() {
        return prefs.getLong(KEY_LAST_CLEAN_TIME, 0);
    }

    public long getLastUpdateTime() {
        return prefs.getLong(KEY_LAST_UPDATE_TIME, 0);
    }

    public int getNotifyCount() {
        return prefs.getInt(KEY_NOTIFY_COUNT, 0);
    }

    public Editor edit() {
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

        public boolean commit() {
            return editor.commit();
        }

        public void apply() {
            editor.apply();
        }
    }
}
