package com.miui.cleaner.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.miui.cleaner.Application;

import app.clean.settings.AutoCleanInterval;
import app.clean.settings.MemoryLimit;

import app.resources.EventBus;

import app.util.FileSizeUtils;
import app.util.SizeFormatter;
import app.util.StorageVolumeUtils;

import java.util.HashMap;
import java.util.List;

import analytics.Analytics;

import notification.GarbageNotifier;

import model.ScanItem;

import scan.CleanRequest;
import scan.ScanListener;
import scan.ScanManager;
import scan.ScanObserver;

import preference.CleanManager;

/**
 * Periodic background scan, at most once every 6 hours, that adds up the size of selected junk
 * items and records it for the auto-clean and notification logic.
 */
public class TimedScanJobService extends JobService {
    private static final String TAG = "TimedScanJobService";

    /**
     * Bytes of selected items found in this scan; only scan types 1, 2, 4 and 8 add to it.
     */
    private long totalSize;

    // Scan callback
    private ScanListener scanListener = new ScanCallback();

    private int scanId = -1;
    private JobParameters jobParams;

    private class ScanCallback extends ScanObserver {
        @Override
        public void onScanFinished() {
            EventBus.getInstance().runLight(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onScanFinished");
                    Log.i(TAG, "normal filesize :" + totalSize);

                    reportScanResult();

                    // save total scan size
                    CleanManager preference = CleanManager.from(getApplicationContext());
                    preference.setLastTrashSize(totalSize);
                    CleanManager.Editor editor = preference.edit();
                    // save the new timing
                    editor.setLastScanTime(System.currentTimeMillis());
                    editor.commit();
                    // Passing false ends this run without asking for a retry; the periodic
                    // schedule itself carries on.
                    jobFinished(jobParams, false);
                }
            });
        }

        @Override
        public void onTargetScan(int scanType, String scanPath, ScanItem item) {
            // Types 1024, 16, 2048, 128 and 256 are also scanned, but their items never count
            // toward the total.
            if (item != null && (scanType == 1 || scanType == 2 || scanType == 4 || scanType == 8)) {
                if (item.isSelected()) {
                    totalSize += item.getSize();
                }
            }
        }

        @Override
        public void onScanCanceled() {
            Log.i(TAG, "onScanCanceled");
            jobFinished(jobParams, false);
        }

        @Override
        public void onScanStarted() {
            Log.i(TAG, "onScanStarted");
        }
    }

    /**
     * Also resets the notification count to 0, so the escalation in showTrashNotification starts
     * over.
     */
    private void autoConfigScanTime(AutoCleanInterval cleanInterval) {
        CleanManager preference = CleanManager.from(this);
        CleanManager.Editor editor = preference.edit();
        editor.putAutoCleanInterval(cleanInterval, false);

        scheduleScanJob(this, cleanInterval);

        Analytics.logEvent("main", "toggle_auto_config_time",
                String.valueOf(cleanInterval));
        editor.setNotifyCount(0);
        editor.apply();
        Log.i(TAG, "autoConfigScanTime :" + cleanInterval.getDays());
    }

    public static void rescheduleScanJob(Context context) {
        CleanManager preference = CleanManager.from(context);
        scheduleScanJob(context, preference.getAutoCleanInterval());
    }



    public static void scheduleScanJob(Context context, AutoCleanInterval cleanInterval) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (null == jobScheduler) {
            return;
        }
        CleanManager preference = CleanManager.from(context);
        // Job id 100001 identifies this scan job; a pending job with the same id and a 6 hour
        // period is left alone, so its timing is not restarted.
        List<JobInfo> status = jobScheduler.getAllPendingJobs();
        long duration = 0;
        if (status != null) {
            for (JobInfo jobInfo : status) {
                if (jobInfo.getId() == 100001) {
                    duration = jobInfo.getIntervalMillis();
                }
            }
        }
        if (duration != 0 && duration == 21600000L) {
            Log.i(TAG, "no need to change this job");
        } else {
            // The period is 21600000 ms (6 hours) whatever interval is passed in; schedule
            // replaces any job with the same id and returns RESULT_SUCCESS or RESULT_FAILURE.
            int code = jobScheduler.schedule(new JobInfo.Builder(100001,
                    new ComponentName(context, TimedScanJobService.class))
                            .setPeriodic(21600000L).setPersisted(true)
                            .setRequiresDeviceIdle(true).build());
            Log.i(TAG, "schedule scan job: code :" + code);
            preference.edit().setLastScanTime(System.currentTimeMillis());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParams = params;

        reportState();

        if (isScanIntervalElapsed()) {
            startScan();
            // True keeps the job alive until jobFinished is called from a scan callback.
            return true;
        } else {
            Log.i(TAG, "time interval not enough, no need to scan skip .");
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a stopped run is not retried.
        return false;
    }

    private String getSizeRange(long size) {
        // Decimal megabytes, e.g. 120000000 bytes falls in "101-150".
        if (size < 50000000) {
            return "50-";
        } else if (size < 100000000) {
            return "51-100";
        } else if (size < 150000000) {
            return "101-150";
        } else if (size < 250000000) {
            return "151-250";
        } else {
            return "250+";
        }
    }

    private long getLastTrashSize() {
        MemoryLimit trashMemoryLimit = CleanManager.from(this).getMemoryLimit();
        if (trashMemoryLimit != null) {
            return trashMemoryLimit.getBytes();
        }
        // With no limit set, any scan total above 0 counts as exceeding it.
        return 0;
    }

    private boolean isAboveFloatingThreshold() {
        // threshold is in GB
        long threshold = CleanManager.from(this).getFloatingThreshold();
        Log.i(TAG, " floating threshold = " + threshold);
        return StorageVolumeUtils.getStats(
                Environment.getDataDirectory().getPath()).size > threshold*1000000000L;
    }

    private boolean isScanIntervalElapsed() {
        CleanManager preference = CleanManager.from(this);
        // at least 6 hours since the last scan
        return System.currentTimeMillis() - preference.getLastScanTime()
                > 21600000L;
    }

    private boolean processScanResult() {
        CleanManager preference = CleanManager.from(this);

        long lastClean = preference.getLastCleanTime();
        AutoCleanInterval scanInterval = preference.getAutoCleanInterval();

        // The interval is in days, e.g. 3 days is 259200000 ms since the last clean.
        if (System.currentTimeMillis() - lastClean < scanInterval.getDays() * 86400000L) {
            return false;
        }
        long lastTrashSize = getLastTrashSize();
        // Only a total above the memory limit marks a pending cleanup; anything else clears the
        // cleanup state below.
        if (totalSize > lastTrashSize) {
            preference.setAwaitingCleanup(true, totalSize);
            if (preference.isAutoCleanEnabled()) {
                CleanManager.Editor editor;

                // May switch the interval to daily before the clean time is stamped.
                adjustScanFrequency();

                editor = preference.edit();
                editor.setLastCleanTime(System.currentTimeMillis());
                editor.apply();

                FileSizeUtils.markTime(
                        Application.getInstance().getApplicationContext(),
                        "key_time_garbage_cleanup");
                preference.setCleanupState(true, totalSize);

                return false;
            }
        }
        preference.setCleanupState(false, 0);
        return false;
    }

    private void reportScanResult() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", getSizeRange(totalSize));
        Analytics.logEventMap("main", "timed_scan", params);
        if (processScanResult()) {
            showTrashNotification();
        }
    }

    private void reportState() {
        EventBus.getInstance().runHeavy(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "report state");

                String packagePath = Environment.getDataDirectory().getPath();
                StorageVolumeUtils.ItemStats itemStats = StorageVolumeUtils.getStats(packagePath);
                Analytics.Reporter.report(SizeFormatter.formatSize(itemStats.size),
                        itemStats.detail);
            }
        });
    }

    private void startScan() {
        Log.i(TAG, "startScan");
        CleanRequest req = new CleanRequest();

        req.addType(4, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
        req.addType(1024, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);

        req.addType(1, CleanRequest.ScanRange.SCAN_RANGE_COMMON);

        req.addType(8, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
        req.addType(16, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
        req.addType(2, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);

        req.addType(2048, CleanRequest.ScanRange.SCAN_RANGE_COMMON);
        req.addType(128, CleanRequest.ScanRange.SCAN_RANGE_COMMON);
        req.addType(256, CleanRequest.ScanRange.SCAN_RANGE_COMMON);

        ScanManager manager = ScanManager.from(this);
        scanId = manager.scan(req, scanListener);
        Log.i(TAG, "Service start scanning");
    }

    private void adjustScanFrequency() {
        CleanManager preference = CleanManager.from(this);
        AutoCleanInterval scanTime = preference.getAutoCleanInterval();
        if (!preference.isManualConfig()) {
            // After at least 2 notifications without a manual setting, the interval drops to
            // daily.
            if (preference.getNotifyCount() >= 2) {
                if (scanTime != AutoCleanInterval.DAILY) {
                    autoConfigScanTime(AutoCleanInterval.DAILY);
                }
            }
        }
    }

    public void showTrashNotification() {
        boolean isRegular = true;
        boolean isOngoing = false;
        boolean isFloating = false;

        CleanManager preference = CleanManager.from(this);
        String action = null;
        // The first two notifications (count 0 and 1) are regular; later ones become ongoing or
        // floating depending on the data storage size.
        if (preference.getNotifyCount() < 2) {
            Log.i(TAG, "showTrashSizeNotification: Normal");
            action = "show_clean_alert";
        } else {
            // Notify as floating or ongoing
            if (!isAboveFloatingThreshold()) {
                Log.i(TAG, "showTrashSizeNotification: onGoing");
                isOngoing = true;
                action = "show_clean_ongoing_alert";
            } else {
                Log.i(TAG, "showTrashSizeNotification: Floating");
                isFloating = true;
                // A floating notification is the only kind that is not also regular.
                isRegular = false;
                action = "show_clean_floating_alert";
            }
        }

        // count the notification number
        preference.edit().setNotifyCount(preference.getNotifyCount() + 1).apply();

        GarbageNotifier.notifyGarbageClean(this, totalSize, isRegular, isFloating, isOngoing);
        Analytics.logAction("main", action);
    }
}
