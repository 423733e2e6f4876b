/*
 * Static front for the host app's IJunkUtils services, plus the one-call setup that installs all
 * engine dependencies. Every wrapper checks the installed instance first and falls back while none
 * is set. Void calls do nothing and object results are null. Booleans are false except
 * isCNVersion, which is true; getCpuNum gives 1 and getDataVersionInt gives 0.
 * initJunkEngineContext must run before these calls return real results.
 */
package com.valvitia.junk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.valvitia.junk.bean.PathItemInfo;
import com.valvitia.junk.intro.IDaoFactory;
import com.valvitia.junk.intro.IJunkCloudConfig;
import com.valvitia.junk.intro.IJunkUtils;
import com.valvitia.junk.intro.IKInfocClientAssist;
import com.valvitia.junk.intro.ILog;
import com.valvitia.junk.intro.IRootStateMonitor;
import com.valvitia.junk.intro.IServiceConfigManager;
import com.valvitia.junk.intro.ISuExec;
import com.valvitia.junk.intro.IWhiteInfoManager;
import com.valvitia.junk.intro.IWhiteList;
import com.valvitia.junk.scan.ApkScanTask;
import com.valvitia.mecloud.IKResidualCloudQuery;

import java.io.File;
import java.util.List;
import java.util.Map;

public class JunkUtils {
	
	/**
	 * Read on every call, never cached, so setInstance takes effect on the next call.
	 */
	private static IJunkUtils instance;
	public static boolean DEBUG = false;
	public static final String DEBUG_AFFIX = "__debug__";
	/**
	 * Set only through setContext; when it is non-null it takes priority over the instance's
	 * context.
	 */
	private static Context context;

	public static void ControlWait() {
		if (instance == null) {
			return;
		}
		instance.ControlWait();
	}

	public static void checkLanguage() {
		if (instance == null) {
			return;
		}
		instance.checkLanguage();
	}

	public static void cleanAllAppCacheSize() {
		if (instance == null) {
			return;
		}
		instance.cleanAllAppCacheSize();
	}
	
	/**
	 * Callers must handle null here, since with no instance installed the result is null rather
	 * than an empty map.
	 */
	public static Map<String, List<PathItemInfo>> getAllJunkAdv2StdSign() {
		if (instance == null) {
			return null;
		}
		return instance.getAllJunkAdv2StdSign();
	}
	public static List<ApkScanTask.TargetFolderParam> getApkTargetFolderParamList() {
		if (instance == null) {
			return null;
		}
		return instance.getApkTargetFolderParamList();
	}
	/**
	 * Example: after setContext(app), getContext returns app even with no instance installed; with
	 * neither set it returns null.
	 */
	public static Context getContext() {
		if (context != null) {
			return context;
		}

		if (instance == null) {
			return null;
		}
		return instance.getContext();
	}
	/**
	 * One CPU is assumed without an instance, so callers that size work from this still get a
	 * positive count.
	 */
	public static int getCpuNum() {
		if (instance == null) {
			return 1;
		}
		return instance.getCpuNum();
	}
	public static String getCurrentLanguage() {
		if (instance == null) {
			return null;
		}
		return instance.getCurrentLanguage();
	}
	public static int getDataVersionInt() {
		if (instance == null) {
			return 0;
		}
		return instance.getDataVersionInt();
	}
	public static File getExternalFilesRootDir() {
		if (instance == null) {
			return null;
		}
		return instance.getExternalFilesRootDir();
	}
	public static String getLabelNameOut(final String packageName, final PackageInfo info) {
		if (instance == null) {
			return null;
		}
		return instance.getLabelNameOut(packageName,info);
	}

	public static String getLocalStringResourceOfDatabaseStringData(final String sectionName, final String subkeyName, final String resType, final int resIndex, final String cnDefaultValue) {
		if (instance == null) {
			return null;
		}
		return instance.getLocalStringResourceOfDatabaseStringData( sectionName,subkeyName,resType, resIndex, cnDefaultValue );
	}

	/**
	 * Same as the overload above but without a resource type argument. Both return null rather
	 * than cnDefaultValue when no instance is set.
	 */
	public static String getLocalStringResourceOfDatabaseStringData(final String sectionName, final String subkeyName, final int resIndex, final String cnDefaultValue) {
		if (instance == null) {
			return null;
		}
		return instance.getLocalStringResourceOfDatabaseStringData( sectionName,subkeyName, resIndex, cnDefaultValue );
	}

	public static String getMiniDumpPath() {
		if (instance == null) {
			return null;
		}
		return instance.getMiniDumpPath();
	}
	public static IKResidualCloudQuery.IPackageChecker getPackageCheckerImpl() {
		if (instance == null) {
			return null;
		}
		return instance.getPackageCheckerImpl();
	}
	public static List<PackageInfo> getPkgInfoList() {
		if (instance == null) {
			return null;
		}
		return instance.getPkgInfoList();
	}
	public static IRootStateMonitor getRootStateMonitorImpl() {
		if (instance == null) {
			return null;
		}
		return instance.getRootStateMonitorImpl();
	}
	public static IWhiteInfoManager getWhiteInfoManagerImpl() {
		if (instance == null) {
			return null;
		}
		return instance.getWhiteInfoManagerImpl();
	}
	public static IWhiteList getWhiteListImpl() {
		if (instance == null) {
			return null;
		}
		return instance.getWhiteListImpl();
	}

	/**
	 * Installs each service into its own static holder in sequence. The setters do not depend on
	 * one another, and a null argument leaves that holder empty, so its wrappers fall back to
	 * defaults. Call this before scanning starts, so that lookups do not return defaults.
	 */
	public static void initJunkEngineContext( final IJunkUtils ijunkUtils,
											  final ILog ilogService,
											  final IKInfocClientAssist ikInfocClientAssistService,
											  final IServiceConfigManager servicesConfigManagerService,
											  final IJunkCloudConfig junkCloudConfigService,
											  final ISuExec suExec,
											  final IDaoFactory daoFactoryService ) {
		setInstance(ijunkUtils);
		CleanLogger.setLogger(ilogService);
		JunkConfig.setConfigManager(servicesConfigManagerService);
		JunkCloudConfig.setInstance(junkCloudConfigService);
		RootCommandHelper.setSuExec(suExec);
		DaoFactory.setInstance(daoFactoryService);
	}

	public static boolean isAllowAccessNetwork() {
		if (instance == null) {
			return false;
		}
		return instance.isAllowAccessNetwork();
	}
	public static boolean isApkBackupFilter(String filePath) {
		if (instance == null) {
			return false;
		}
		return instance.isApkBackupFilter(filePath);
	}
	/**
	 * Unlike the other boolean wrappers, this defaults to true, so without an instance any code
	 * that branches on it behaves as for the CN version.
	 */
	public static boolean isCNVersion() {
		if (instance == null) {
			return true;
		}
		
		return instance.isCNVersion();
	}
	public static String loadLibrary(final String name) {
		if (instance == null) {
			return null;
		}
		return instance.loadLibrary(name);
	}

	public static void nativeCrashedHandler() {
		if (instance == null) {
			return;
		}
		instance.nativeCrashedHandler();
	}
	public static void recyclePics(List<String> l) {
		if (instance == null) {
			return;
		}
		instance.recyclePics(l);
	}

	/**
	 * Returns false when no instance is set, which callers cannot tell apart from a false result
	 * given by the instance.
	 */
	public static boolean scanApkFile(final int ringId, final int inRingId, final String path, final int scanItemIndex) {
		if (instance == null) {
			return false;
		}
		return instance.scanApkFile(ringId,inRingId,path,scanItemIndex);
	}
	
	/**
	 * Passing null lets getContext fall back to the instance's context again.
	 */
	public static void setContext(Context context) {
		JunkUtils.context = context;
	}

	public static void setInstance(IJunkUtils instance) {
		JunkUtils.instance = instance;
	}
}
