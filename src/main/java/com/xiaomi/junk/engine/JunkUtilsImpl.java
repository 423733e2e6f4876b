/*
 * Supplies the engine's host-side hooks by delegating to application services: context, installed
 * packages, CPU count, region check, native library loading and waiting on updates. Several hooks
 * return fixed values or do nothing. For white lists, the root monitor and APK target folders it
 * calls back into JunkEngineManager, so it shares that class's lazily created instances.
 */
package com.xiaomi.junk.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.fenmevex.security.AppInfo;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.UpdateFiles;
import com.valvitia.junk.intro.IJunkUtils;
import com.valvitia.junk.intro.IRootStateMonitor;
import com.valvitia.junk.intro.IWhiteInfoManager;
import com.valvitia.junk.intro.IWhiteList;
import com.valvitia.mecloud.IKResidualCloudQuery;
import com.xiaomi.common.EngineSupport;
import com.xiaomi.device.DeviceInfo;
import com.xiaomi.common.helper.device.RegionChecker;
import com.xiaomi.util.helper.text.StringUtils;
import com.xiaomi.nativeloader.LibraryLoader;
import com.xiaomi.func.cache.InstalledPackageCache;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.settings.AppPreferences;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class JunkUtilsImpl implements IJunkUtils {
    @Override
    public boolean isAllowAccessNetwork() {
        return AppInfo.isBackupAllowed();
    }

    @Override
    public String loadLibrary(String s) {
        return LibraryLoader.getInstance().loadExtLibrary(s);
    }

    @Override
    public File getExternalFilesRootDir() {
        return XiaomiSecurityApplication.getInstance().getExternalFilesRootDir();
    }

    @Override
    public int getDataVersionInt() {
        return 0;
    }

    @Override
    public boolean isValidateData(String location, String sig) {
        return true;
    }

    @Override
    public IRootStateMonitor getRootStateMonitorImpl() {
        return JunkEngineManager.getRootStateMonitor();
    }

    @Override
    public IKResidualCloudQuery.IPackageChecker getPackageCheckerImpl() {
        return null;
    }

    @Override
    public String getLocalStringResourceOfDatabaseStringData(String s, String s1, String s2, int i, String s3) {
        return null;
    }

    /**
     * The four-argument overload resolves through EngineSupport, while the five-argument variant
     * above returns null.
     */
    @Override
    public String getLocalStringResourceOfDatabaseStringData(String s, String s1, int i, String s2) {
        return EngineSupport.getLocalStringResource(s, s1, i, s2);
    }

    @Override
    public String getCurrentLanguage() {
        // Builds a lower-case tag from the app's stored locale: the language alone, or
        // language-country when the country is non-empty. Language ZH with country CN gives zh-cn;
        // a null language with country US gives -us; an empty language and a null country fall
        // back to en.
        LocaleInfo localeInfo = AppPreferences.getInstance(getContext()).getLocaleInfo(getContext());
        String language = localeInfo.getLanguage();
        String country = localeInfo.getCountry();
        // Lower-casing with Locale.ENGLISH keeps the result free of the device locale's case
        // rules, such as the dotted and dotless i.
        if (language != null) {
            language = language.toLowerCase(Locale.ENGLISH);
        }
        if (country != null) {
            String str = "";
            if (TextUtils.isEmpty(language)) {
                language = "";
            }
            if (!TextUtils.isEmpty(country)) {
                str = "-" + country.toLowerCase(Locale.ENGLISH);
            }
            language = language + str;
        }
        return TextUtils.isEmpty(language) ? "en" : language;
    }

    @Override
    public void nativeCrashedHandler() {
    }

    @Override
    public String getLabelNameOut(String s, PackageInfo packageInfo) {
        return null;
    }

    @Override
    public boolean isCNVersion() {
        return RegionChecker.isChinaVersion();
    }

    @Override
    public void cleanAllAppCacheSize() {
    }

    @Override
    public Context getContext() {
        return XiaomiSecurityApplication.getInstance().getApplicationContext();
    }

    @Override
    public List getPkgInfoList() {
        // Returns the user packages held by InstalledPackageCache as a raw List.
        return InstalledPackageCache.getInstance().getUserPackages();
    }

    @Override
    public String getMiniDumpPath() {
        return null;
    }

    @Override
    public void ControlWait() {
        // Blocks the calling thread inside UpdateFiles.waitUntilUpdated, so it should not be
        // called from a thread that must stay responsive.
        UpdateFiles.waitUntilUpdated();
    }

    @Override
    public void recyclePics(List list) {
    }

    @Override
    public void checkLanguage() {
        // A language check refreshes the lower-case flag in StringUtils instead of reading the
        // locale here.
        StringUtils.updateLowerCaseFlag();
    }

    @Override
    public int getCpuNum() {
        return DeviceInfo.getCpuCount();
    }

    @Override
    public List getApkTargetFolderParamList() {
        // Runs the path-database query again on every call, since loadTargetFolders keeps no
        // result between calls.
        return JunkEngineManager.loadTargetFolders();
    }

    @Override
    public IWhiteList getWhiteListImpl() {
        return JunkEngineManager.getWhiteList();
    }

    @Override
    public IWhiteInfoManager getWhiteInfoManagerImpl() {
        return JunkEngineManager.getWhiteInfoManager();
    }

    @Override
    public boolean isApkBackupFilter(String pkg) {
        return false;
    }

    @Override
    public boolean simpleCheckSelfPermission(String path) {
        return true;
    }

    @Override
    public boolean scanApkFile(int i, int i1, String s, int i2) {
        return false;
    }

    @Override
    public Map getAllJunkAdv2StdSign() {
        return null;
    }
}
