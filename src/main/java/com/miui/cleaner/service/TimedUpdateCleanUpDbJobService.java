/*
 * Refreshes the clean-up engine data on a three-day job and never scans. scheduleUpdateJob either
 * registers job 100003 to run every 259200000 ms on an unmetered network while the device is idle,
 * or cancels it when auto-update is off. onStartJob runs the CM engine through EngineManager only
 * if the cleaner is supported, auto-update is on, there is enough space, and more than three days
 * have passed since the last recorded update. The job ends when the engine listener reports
 * onFinished.
 */
package com.miui.cleaner.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.miui.cleaner.manager.engine.AbsEngine;
import com.miui.cleaner.manager.engine.EngineDesc;

import app.util.FileSizeUtils;
import app.util.NetworkAccessUtils;

import java.util.Calendar;
import java.util.List;

import analytics.Analytics;

import engine.EngineManager;
import engine.EngineTask;

import manager.CleanManager;

/**
 * This service will only try to update local database from cloud. It won't scan at all.
 */
public class TimedUpdateCleanUpDbJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Calendar calendar = Calendar.getInstance();
        // Region and hour of day (0–23) are tracked on every start, including runs that end up
        // doing nothing.
        Analytics.Tracker.track(FileSizeUtils.getRegion(this), String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        final CleanManager manager = CleanManager.from(this);
        long lastUpdateTime = manager.getLastUpdateTime();
        long updateInterval = System.currentTimeMillis() - lastUpdateTime;
        // A last update time later than now, for example after the clock moved back, is set just
        // past 259200000 so the update still runs.
        if (updateInterval < 0) {
            // if last update is later than
            // now, force update.
            updateInterval = 259200000L + 1;
        }
        if (NetworkAccessUtils.isCleanerSupported(this) && manager.isAutoUpdateEnabled() &&
                FileSizeUtils.hasEnoughSpace(this) &&
                (updateInterval > 259200000L)) {
            EngineManager.getInstance(this).runEngine(new EngineTask.Listener() {
                @Override
                public void onFinished() {
                    // Passing false tells the system the run is done and should not be retried.
                    jobFinished(params, false);
                }

                @Override
                public void onEngineResult(AbsEngine engine, int code, int result) {
                    if (code == 0 || 3 == code) {
                        // update time only when the result is success
                        manager.edit().setLastUpdateTime(System.currentTimeMillis()).apply();
                    }
                    // Every code and result pair is tracked, not only the codes that advance the
                    // update time.
                    Analytics.Tracker.trackResult(String.valueOf(code), String.valueOf(result));
                }
            }, EngineDesc.CM);
            // Returning true keeps the job alive until onFinished calls jobFinished. The false
            // return below ends a skipped run at once.
            return true;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    public static void scheduleUpdateJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        CleanManager preference = CleanManager.from(context);
        // When auto-update is off, only the pending job 100003 is cancelled. Unlike the scan job,
        // no stored time is reset on either path.
        if (preference.isAutoUpdateEnabled()) {
            List<JobInfo> status = jobScheduler.getAllPendingJobs();
            long duration = 0;
            if (status != null) {
                for (JobInfo jobInfo : status) {
                    if (jobInfo.getId() == 100003) {
                        duration = jobInfo.getIntervalMillis();
                    }
                }
            }
            // A pending job 100003 that already has the three-day interval is left alone. If none
            // is found, duration stays 0 and the job is scheduled.
            if (duration != 0 && duration == 259200000L){
                Log.i("TimedUpdate", "no need to change this job");
            } else {
                int code = jobScheduler.schedule(new JobInfo.Builder(100003,
                        new ComponentName(context, TimedUpdateCleanUpDbJobService.class))
                                .setPeriodic(259200000L).setPersisted(true)
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                                .setRequiresDeviceIdle(true).build());
                Log.i("TimedUpdate", "schedule update job: code :" + code);
            }
        } else {
            Log.i("TimedUpdate", "cancel schedule update job");
            jobScheduler.cancel(100003);
        }
    }
}
