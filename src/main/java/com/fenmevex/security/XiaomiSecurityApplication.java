/*
 * Process-wide singleton that wraps an Android Context. The constructor stores itself as the
 * instance, caches the locale, starts the update and network-request managers, and only then
 * installs CloudGlue as the cloud helper. Other code reaches the context, content resolver, a
 * lazily built main-thread Handler and the external files folder through getInstance(). CloudGlue
 * answers the cloud library from local settings: language support, the filter manager and the data
 * directory.
 */
package com.fenmevex.security;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.download.NetReqManager;
import com.xiaomi.cache.LanguageUtils;
import com.xiaomi.filter.FilterManager;
import com.xiaomi.mecloud.CleanCloudFactory;
import com.xiaomi.mecloud.CleanCloudHelper;

import java.io.File;
import java.util.Locale;

public class XiaomiSecurityApplication {

    public static XiaomiSecurityApplication getInstance() {
        return theApp;
    }
    
    public Context getApplicationContext() {
        return mContext;
    }

    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    private static CloudGlue sFenmeVexCloudGlue;
    private Context mContext;
    // Locale of Phone
    private Locale mPhoneLocale = null;

    // Application level main looper thread handler.
    private Handler mHandler = null;

    static {
        // Created once when the class loads and shared by every instance; it is handed to
        // CleanCloudFactory only after init() finishes.
        sFenmeVexCloudGlue = new CloudGlue();
    }

    private static XiaomiSecurityApplication theApp;

    public XiaomiSecurityApplication(Context context) {
        // Set before init() so that getInstance() already returns this object while init() and the
        // managers it starts are running.
        theApp = this;
        mContext = context;
        init();
        CleanCloudFactory.setHelper(sFenmeVexCloudGlue);
    }

    /**
     * The stored locale is taken once in init() and never refreshed here, so later configuration
     * changes are not reflected.
     */
    public Locale GetPhoneLocale() {
        if (mPhoneLocale == null) {
            // Before init() has stored the locale, fall back to the current configuration.
            return mContext.getResources().getConfiguration().locale;
        }
        return mPhoneLocale;
    }

    public static class CloudGlue extends CleanCloudHelper {

        @Override
        public boolean isSupported(Context context) {
            return LanguageUtils.isEnabled(context);
        }

        @Override
        public String getLanguage() {
            return LanguageUtils.getAppLanguageTag();
        }

        @Override
        public String getToken() {
            // Returns the data directory path from AppInfo, which also creates that folder.
            return AppInfo.getDataDir();
        }

        @Override
        public String getUserId() {
            return null;
        }

        @Override
        public void saveCredentials(String userId, String token) {

        }

        @Override
        public boolean isAllowed(String namespace, String key) {
            return FilterManager.getInstance().matches(namespace, key);
        }

        @Override
        public boolean isEnabled() {
            return super.isEnabled();
        }

        @Override
        public boolean isInIndia() {
            return super.isInIndia();
        }

        @Override
        public boolean isSyncing() {
            return false;
        }
    }

    /**
     * synchronized so that concurrent first calls share one Handler bound to the main looper.
     */
    public synchronized Handler getHandler() {
        if (mHandler == null) {
            Looper mainLooper = mContext.getMainLooper();
            mHandler = new Handler(mainLooper);
        }
        return mHandler;
    }

    public File getExternalFilesRootDir() {
        // Returns null instead of throwing when the storage lookup fails with any of these three
        // exceptions.
        try {
            return mContext.getExternalFilesDir(null);
        } catch (NullPointerException e) {
        } catch (SecurityException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return null;
    }

    public void init() {

        // If the context has no resources or configuration, mPhoneLocale stays null and
        // GetPhoneLocale reads the configuration instead.
        if (mContext.getResources() != null && mContext.getResources().getConfiguration() != null) {
            mPhoneLocale = mContext.getResources().getConfiguration().locale;
        }

        UpdateManager.getInstance().initialize(mContext);
        UpdateManager.getInstance().start();

        // Called only so the singleton is created now; the returned instance is discarded.
        NetReqManager.getInstance();
    }
}
