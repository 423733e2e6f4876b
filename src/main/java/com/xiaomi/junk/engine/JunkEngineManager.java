/*
 * Static registry that hands the junk-scan engine its collaborators: each getter lazily creates
 * one implementation and keeps it in a static field, and initEngine passes the whole set to
 * JunkUtils once. It also reads the APK scan target folders from a path database file, decoding
 * each stored path from Base64. JunkUtilsImpl calls back into this class for the white list, white
 * info manager, root monitor and target folders, so both classes work from the same static fields.
 */
package com.xiaomi.junk.engine;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.evnevo.cleaner.cache.BaseCache;
import com.fenmevex.security.update.Base64Util;
import com.fenmevex.security.update.UpdateFiles;
import com.valvitia.junk.intro.IDaoFactory;
import com.valvitia.junk.intro.IJunkCloudConfig;
import com.valvitia.junk.intro.IJunkUtils;
import com.valvitia.junk.intro.IKInfocClientAssist;
import com.valvitia.junk.intro.ILog;
import com.valvitia.junk.intro.IRootStateMonitor;
import com.valvitia.junk.intro.ISDCardCachePathDAO;
import com.valvitia.junk.intro.IServiceConfigManager;
import com.valvitia.junk.intro.ISuExec;
import com.valvitia.junk.intro.IWhiteInfoManager;
import com.valvitia.junk.intro.IWhiteList;
import com.valvitia.junk.scan.ApkScanTask;
import com.valvitia.junk.util.JunkUtils;
import com.xiaomi.nativeloader.NativeLoader;
import com.xiaomi.util.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class JunkEngineManager {
    private static final String TAG = "JunkEngineImplManager";
    private static ISuExec suExec;
    private static IWhiteInfoManager whiteInfoManager;
    private static IJunkUtils junkUtils;
    private static IDaoFactory daoFactory;
    private static IJunkCloudConfig cloudConfig;
    private static ILog log;
    private static IServiceConfigManager serviceConfigManager;
    private static IWhiteList whiteList;
    private static IKInfocClientAssist infocClientAssist;

    /**
     * Guards initEngine: getAndSet flips it to true atomically, so only the first caller across
     * threads runs the initialisation and later calls return at once.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Lazy getter: the first call builds the implementation and stores it, and later calls return
     * the stored object; the getters below follow the same pattern.
     */
    public static IServiceConfigManager getServiceConfigManager() {
        if (serviceConfigManager == null) {
            serviceConfigManager = new ServiceConfigManagerImpl();
        }
        return serviceConfigManager;
    }

    public static IJunkUtils getJunkUtils() {
        if (junkUtils == null) {
            junkUtils = new JunkUtilsImpl();
        }
        return junkUtils;
    }

    public static IDaoFactory getDaoFactory() {
        if (daoFactory == null) {
            daoFactory = new DaoFactoryImpl();
        }
        return daoFactory;
    }

    public static IWhiteList getWhiteList() {
        if (whiteList == null) {
            whiteList = new WhiteListImpl();
        }
        return whiteList;
    }


    public static IWhiteInfoManager getWhiteInfoManager() {
        if (whiteInfoManager == null) {
            whiteInfoManager = new WhiteInfoManagerImpl();
        }
        return whiteInfoManager;
    }

    public static ILog getLog() {
        if (log == null) {
            log = new LogImpl();
        }
        return log;
    }


    /**
     * Pulls every collaborator through its getter, so any not yet created is built here. The flag
     * is set before the call, so if initJunkEngineContext throws, later calls will not try again.
     */
    public static void initEngine() {
        if (!initialized.getAndSet(true)) {
            JunkUtils.initJunkEngineContext(getJunkUtils(), getLog(), getInfocClientAssist(), getServiceConfigManager(), getCloudConfig(), getSuExec(), getDaoFactory());
        }
    }

    public static ISuExec getSuExec() {
        if (suExec == null) {
            suExec = new SuExecImpl();
        }
        return suExec;
    }

    public static IRootStateMonitor getRootStateMonitor() {
        return null;

    }

    public static IJunkCloudConfig getCloudConfig() {
        if (cloudConfig == null) {
            cloudConfig = new CloudConfigImpl();
        }
        return cloudConfig;
    }

    /**
     * Returns an empty list when the native library fails to load, acquire gives no database, the
     * statement is null or has no first row, or a wrapped SQLite error is thrown; rows with an
     * empty path are skipped.
     */
    static List loadTargetFolders() {
        List<ApkScanTask.TargetFolderParam> ret = new ArrayList<ApkScanTask.TargetFolderParam>();
        String filePath = UpdateFiles.getClearPathOtherFile();
        BaseCache cache = new PathDatabase(filePath);
        DatabaseWrapper cursor = null;
        // The native library is loaded before acquire; on failure cache is set to null so the
        // finally block below releases nothing.
        if (NativeLoader.loadNativeLibrary(false)) {
            cursor = cache.acquire();
            if (cursor == null) {
                cache = null;
            }
        } else {
            cache = null;
        }

        if (cursor != null) {
            try {
                DatabaseWrapper.Statement statement = cursor.prepare(("" + " SELECT " + "type" + ", path, level, flag" + " FROM " + "localpathlist").trim());
                // An execute result of 1 means a row is ready; the loop reads it, then step moves
                // on and returns 1 while rows remain. For three rows, the body runs three times
                // and stops once step returns anything else.
                if (statement != null && 1 == statement.execute()) {
                    try {
                        do {
                            int type = statement.getInt(0);
                            String path = statement.getString(1);
                            int level = statement.getInt(2);
                            int flag = statement.getInt(3);
                            if (path != null && !TextUtils.isEmpty(path)) {
                                // Stored paths are Base64 text; the decoded bytes become the path
                                // through the platform default charset.
                                ret.add(new ApkScanTask.TargetFolderParam(type, new String(Base64Util.decode(path)), level, flag));
                            }
                        } while (1 == statement.step());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Reset runs even when reading a row throws; such an exception ends the
                        // loop but keeps the rows already added.
                        statement.reset();
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // only a wrapped SQLite error is swallowed, anything else is rethrown
                Throwable cause = e.getCause();
                if (cause != null) {
                    // Matches on the class name rather than instanceof, so only a cause whose
                    // class is exactly SQLiteException is swallowed; subclasses are rethrown.
                    if (SQLiteException.class.getCanonicalName().equals(cause.getClass().getCanonicalName())) {
                        cause.printStackTrace();
                    } else {
                        throw e;
                    }
                } else {
                    throw e;
                }
            } finally {
                if (cache != null) {
                    cache.release(cursor);
                }
            }
        }
        return ret;
    }

    public static IKInfocClientAssist getInfocClientAssist() {
        return infocClientAssist;
    }

    public static ISDCardCachePathDAO createSdCardCachePathDAO(Context context) {
        return new SdCardCachePathDAOImpl(context);
    }

    private static class PathDatabase extends BaseCache {

        public PathDatabase(String filePath) {
            super(filePath);
        }
    }

}
