/*
 * Host services the junk engine relies on. It gives access to the Android Context, permission
 * checks, language, installed package info, white lists, a root-state monitor and a cloud package
 * checker. It also covers localized strings read from database tables, native library loading,
 * crash dump paths, external storage and network permission. The engine calls through this
 * interface instead of reaching those sources directly.
 */
package com.valvitia.junk.intro;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.valvitia.junk.bean.PathItemInfo;
import com.valvitia.junk.scan.ApkScanTask;
import com.valvitia.mecloud.IKResidualCloudQuery;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Interface for junk utils.
 */
public interface IJunkUtils {

    IRootStateMonitor getRootStateMonitorImpl();

    boolean scanApkFile(int giType, int carryInfo, String apkPath, int iBaseCount);

    List<PackageInfo> getPkgInfoList();

    List<ApkScanTask.TargetFolderParam> getApkTargetFolderParamList();

    IWhiteInfoManager getWhiteInfoManagerImpl();

    IKResidualCloudQuery.IPackageChecker getPackageCheckerImpl();

    IWhiteList getWhiteListImpl();

    /**
     * Takes a permission name as a String and returns whether it is granted, as the name says.
     */
    boolean simpleCheckSelfPermission(String str);

    void checkLanguage();

    void ControlWait();

    void cleanAllAppCacheSize();

    String getCurrentLanguage();

    Map<String, List<PathItemInfo>> getAllJunkAdv2StdSign();

    Context getContext();

    /**
     * Overload that takes one more string argument than the one below; both return defaultData's
     * type and take a language selector.
     */
    String getLocalStringResourceOfDatabaseStringData(String databaseTableName, String databaseColumnName, String str3, int languageType, String defaultData);

    String getLocalStringResourceOfDatabaseStringData(String databaseTableName, String databaseColumnName, int languageType, String defaultData);

    int getCpuNum();

    String loadLibrary(String str);

    boolean isCNVersion();

    boolean isApkBackupFilter(String str);

    String getLabelNameOut(String str, PackageInfo packageInfo);

    void recyclePics(List<String> picsPathList);

    void nativeCrashedHandler();

    String getMiniDumpPath();

    /**
     * Returns a java.io.File, so callers get a directory object, not a path string.
     */
    File getExternalFilesRootDir();

    int getDataVersionInt();

    boolean isAllowAccessNetwork();

    boolean isValidateData(String str, String str2);

}
