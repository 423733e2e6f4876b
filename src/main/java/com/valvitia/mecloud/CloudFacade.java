/*
 * Static entry point that hands out the cloud components. Each getter delegates to CloudFactory;
 * the application Context goes to AppGlobalData, the provider to CompositeProviderDelegate, and
 * path checks to the default QueryRegistryHolder. The active CloudConfig is read and replaced
 * through CloudFactory by getConfig and setConfig, so reportStep writes through whichever config
 * is installed at call time.
 */
package com.valvitia.mecloud;

import android.content.Context;

import com.valvitia.mecloud.core.AppGlobalData;
import com.valvitia.mecloud.core.CloudFactory;
import com.valvitia.mecloud.core.CompositeProviderDelegate;
import com.valvitia.mecloud.core.registry.QueryRegistryHolder;

import java.util.Collection;

public class CloudFacade {

    public static void init() {
    }
    
    public static Context getAppContext() {
        return AppGlobalData.getAppContext();
    }
    
    public static void initContext(Context context) {
        AppGlobalData.setApplicationContext(context);
    }

    public static CloudCleanPolicy getScanTask() {
        // Uses the same factory method as getCleanTask; the only difference is the argument, 1
        // here and 2 there.
        return CloudFactory.createCleanCloudResultReporter(1);
    }

    public static CloudCleanPolicy getCleanTask() {
        return CloudFactory.createCleanCloudResultReporter(2);
    }

    public static CloudTimeController getDeleteTask() {
        return CloudFactory.createCloudSource();
    }

    public static CloudQueryService getUploadTask() {
        return CloudFactory.createKSecurityCloudQuery();
    }

    public static PathFilter getLogTask() {
        return CloudFactory.createAppMonitor();
    }

    public static CloudConfig getConfig() {
        return CloudFactory.getCloudConfig();
    }

    public static void setConfig(CloudConfig config) {
        CloudFactory.setCloudConfig(config);
    }

    public static void shutdown() {
    }
    public static IKResidualCloudQuery getScanner() {
        return CloudFactory.createResidualCloudQuery();
    }

    public static CleanupScanner getResultTask() {
        return CloudFactory.createCloudHelper();
    }

    public static CleanupSession getSessionTask() {
        return CloudFactory.createPreInstalledCloudQuery();
    }

    public static CloudProvider getProvider(Context context) {
        return CompositeProviderDelegate.getInstance(context);
    }

    public static void addCleanupPaths(Collection<String> paths) {
        QueryRegistryHolder.getDefault().containsAll(paths);
    }

    public static boolean checkPath(String path, String pkg) {
        return QueryRegistryHolder.getDefault().matchesPair(path, pkg);
    }

    public static CleanupRequest createTask(int type) {
        return null;
    }

    public static void recordFailures(CleanupRequest.Failure[] failures) {
    }

    public static void reportStep(int step, byte flag, byte inBackground) {
        // Builds a query-style string. For example, step 3, flag 1 and inBackground 0 give
        // "step=3&f=1&ibg=0", and a negative byte such as -1 prints as -1.
        String reportStr = new StringBuilder().append("step=").append(step).append("&f=").append((int) flag).append(
                "&ibg=").append((int) inBackground).toString();
        // Stored through the currently installed config; the default CloudConfig's putString
        // discards it.
        getConfig().putString("xiaomi_cleancloud_cache_upload", reportStr);
    }
    
}
