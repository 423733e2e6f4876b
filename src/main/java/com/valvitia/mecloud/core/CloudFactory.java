/*
 * Central static creation point for cloud components, plus the shared CloudConfig that other
 * classes such as CompositeProviderDelegate read. Most creators first require a context from
 * AppGlobalData.getAppContext() and throw IllegalStateException without one, so
 * setApplicationContext (or the JunkUtils fallback) must be ready before they are called. The
 * config is swapped through setCloudConfig and read without a lock through getCloudConfig.
 */
package com.valvitia.mecloud.core;

import com.valvitia.mecloud.CleanupScanner;
import com.valvitia.mecloud.CleanupSession;
import com.valvitia.mecloud.CleanupTask;
import com.valvitia.mecloud.CloudCleanPolicy;
import com.valvitia.mecloud.CloudConfig;
import com.valvitia.mecloud.CloudQueryService;
import com.valvitia.mecloud.CloudTimeController;
import com.valvitia.mecloud.IKResidualCloudQuery;
import com.valvitia.mecloud.PathFilter;
import com.valvitia.mecloud.core.base.ActivityTracker;

public class CloudFactory {

    /**
     * Starts as a default instance and setCloudConfig refuses null, so getCloudConfig never
     * returns null; volatile lets the unlocked getter see the latest write.
     */
    private static volatile CloudConfig cloudConfig = new CloudConfig();

    public static CloudTimeController createCloudSource() {
        // Each call builds a fresh ActivityTracker; no instance is shared and no context is
        // required.
        return new ActivityTracker();
    }

    public static PathFilter createAppMonitor() {
        if (AppGlobalData.getAppContext() == null) {
            throw new IllegalStateException("AppGlobalData.setApplicationContext() " +
                    " needs to be called before FenmeVexCloudFactroy.createAppMonitor()");
        }

        return null;
    }

    public static void setCloudConfig(CloudConfig cloudConfig) {
        // A null argument is ignored, keeping whatever config was set before.
        if (cloudConfig == null) {
            return;
        }

        // Writers serialise on the class lock while readers rely on the volatile field. A delegate
        // already built by CompositeProviderDelegate.getInstance keeps the config it was given.
        synchronized (CloudFactory.class) {
            if (cloudConfig != CloudFactory.cloudConfig) {
                CloudFactory.cloudConfig = cloudConfig;
            }
        }
    }

    public static IKResidualCloudQuery createResidualCloudQuery() {
        if (AppGlobalData.getAppContext() == null) {
            throw new IllegalStateException("AppGlobalData.setApplicationContext() " +
                    " needs to be called before FenmeVexCloudFactroy.createResidualCloudQuery()");
        }

        return null;
    }

    public static CloudQueryService createKSecurityCloudQuery() {
        if (AppGlobalData.getAppContext() == null) {
            throw new IllegalStateException("AppGlobalData.setApplicationContext() " +
                    " needs to be called before FenmeVexCloudFactroy.createKSecurityCloudQuery()");
        }

        return null;
    }

    public static CleanupScanner createCloudHelper() {
        return null;
    }

    public static CleanupTask createCloudScanResult() {
        return null;
    }

    public static CleanupSession createPreInstalledCloudQuery() {
        if (AppGlobalData.getAppContext() == null) {
            throw new IllegalStateException("AppGlobalData.setApplicationContext() " +
                    " needs to be called before FenmeVexCloudFactroy.createPreInstalledCloudQuery()");
        }

        return null;
    }

    public static CloudConfig getCloudConfig() {
        return cloudConfig;
    }

    public static CloudCleanPolicy createCleanCloudResultReporter(int timeout) {
        if (AppGlobalData.getAppContext() == null) {
            throw new IllegalStateException("AppGlobalData.setApplicationContext() " +
                    " needs to be called before FenmeVexCloudFactroy.createCleanCloudResultReporter()");
        }

        return null;
    }
}
