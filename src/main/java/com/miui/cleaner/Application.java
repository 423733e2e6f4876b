/*
 * Sets up process-wide services at launch, in this order: it stores itself for static access,
 * initializes resources and cloud config, registers the cloud observer, schedules the periodic
 * scan and database-update jobs, and finally starts the ad SDK on a background executor.
 */
package com.miui.cleaner;

import android.content.Context;

import com.xiaomi.teg.config.CloudConfig;
import com.miui.cleaner.service.TimedScanJobService;
import com.miui.cleaner.service.TimedUpdateCleanUpDbJobService;
import com.miui.cleaner.ads.AdManager;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;

/**
 * The app's Application: holds the app context for the static callers and starts the app's parts.
 */
public class Application extends android.app.Application {

    private static Application sInstance;

    public static Application getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any of the init calls, so code they run can already use getInstance and
        // getContext.
        sInstance = this;
        app.resources.SecurityInit.init();
        CloudConfig.init(this);
        CloudConfig.registerObserver(new cloud.jalrorex.CloudControlObserver(this));
        TimedScanJobService.rescheduleScanJob(this);
        TimedUpdateCleanUpDbJobService.scheduleUpdateJob(this);
        // Ad SDK init runs off the main thread. MainActivity waits on AdManager's init LiveData
        // before requesting ads.
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("Application", "initSdk") {
            @Override
            protected void execute() {
                AdManager.Companion.getInstance().initSdk(Application.this);
            }
        });
    }
}
