/*
 * Wraps a BackgroundHandler named "KSimpleGlobalTask" so tasks can be posted, posted with a delay
 * or removed through a lazily built shared instance; the constructor is public, so each further
 * instance creates a handler of its own.
 */
package com.xiaomi.mecloud;

import com.xiaomi.mecloud.core.base.BackgroundHandler;

public class TaskExecutor {
    BackgroundHandler executor;
    private static TaskExecutor sInstance = null;

    public static synchronized TaskExecutor getInstance() {
        if(sInstance == null){
            sInstance = new TaskExecutor();
        }
        return sInstance;
    }

    public TaskExecutor(){
        executor = new BackgroundHandler("KSimpleGlobalTask");
    }

    public void removeTask(Runnable runnable) {
        executor.removeTask(runnable);
    }

    public void shutdown() {
        executor.quit();
    }

    public boolean postTask(Runnable runnable) {
        return executor.postTask(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return executor.postTaskDelayed(runnable, delayMillis);
    }
}
