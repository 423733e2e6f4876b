package com.xiaomi.sdk;

import com.xiaomi.sdk.IAdDirCallback;
import com.xiaomi.sdk.IAppPrivacyCallback;
import com.xiaomi.sdk.IBigFileCallback;
import com.xiaomi.sdk.IBrowserPrivacyCallback;
import com.xiaomi.sdk.ICacheCallback;
import com.xiaomi.sdk.ICallPrivacyCallback;
import com.xiaomi.sdk.IHistoryPrivacyCallback;
import com.xiaomi.sdk.IPrivacyDataCallback;
import com.xiaomi.sdk.IQueryInfoCallback;
import com.xiaomi.sdk.IResidualCallback;
import com.xiaomi.sdk.ISMSPrivacyCallback;
import com.xiaomi.sdk.ISysFixedFileCallback;
import com.xiaomi.sdk.ISystemCacheCallback;

// The clean engine's binder (com.xiaomi.CleanService, action com.xiaomi.action.sdk.CleanService).
interface IXiaomiCleaner {
    void scanCache(int level, ICacheCallback callback);
    void scanCacheForWhite(int level, ICacheCallback callback, in String[] whiteDL);
    void scanPrivacyCache(ICacheCallback callback);
    void scanSysFixedFile(ISysFixedFileCallback callback);
    void scanAdDir(IAdDirCallback callback);
    void scanResidual(int level, IResidualCallback callback);
    void scanResidualForWhite(int level, IResidualCallback callback, in String[] whiteDL);
    void scanBigFile(IBigFileCallback callback);
    void scanSystemCache(ISystemCacheCallback callback);
    int getVersion();
    String GetDataVersion();
    long pathCalcSize(String path);
    boolean IsEnableAutoUpdate();
    void SetEnableAutoUpdate(boolean enabled);
    boolean IsEnableNetworkAccess();
    void SetEnableNetworkAccess(boolean enabled);
    void init(String appTag, String appChannel);
    void scanBrowserPrivacyData(IBrowserPrivacyCallback callback);
    void scanHistoryPrivacyData(IHistoryPrivacyCallback callback);
    void scanPrivacyData(IPrivacyDataCallback callback);
    void scanSMSPrivacyData(ISMSPrivacyCallback callback);
    void scanCallPrivacyData(ICallPrivacyCallback callback);
    void scanAppPrivacyData(IAppPrivacyCallback callback);
    void queryDirInfo(in List list, IQueryInfoCallback callback);
    String[] getCanDeleteResidualFilePaths(String pkg);
    String[] getResidualFilePaths(String pkg);
    void setWhiteDirs(in String[] whiteDirs);
}
