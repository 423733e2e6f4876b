/*
 * Runs posted Runnables on one HandlerThread that is started lazily. The thread and its Handler
 * are created together on the first start or post, through volatile fields and double-checked
 * locking, and quit removes both, so the next post starts a fresh thread. Each task method copies
 * the Handler under the lock and then works on that copy, so a concurrent quit either leaves the
 * copy usable or turns the call into a no-op.
 */
package com.xiaomi.mecloud.core.base;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {
    private volatile Handler handler;
    private volatile HandlerThread thread;
    private String threadName = null;

    public BackgroundHandler(String name) {
        this.threadName = name;
    }

    /**
     * The fast path reads the volatile handler without locking. The second check inside the lock
     * stops two racing callers from each starting a thread.
     */
    private void ensureStarted() {
        if (handler != null) {
            return;
        }
        synchronized (this) {
            if (handler == null) {
                HandlerThread nThread = new HandlerThread(threadName);
                nThread.start();
                Handler nHandler = new Handler(nThread.getLooper());
                // handler is written last, so a caller that sees it as non-null through the
                // unlocked check also sees thread set.
                thread = nThread;
                handler = nHandler;
            }
        }
    }

    /**
     * Returns null until start or a post has run, and again after quit.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * 退出线程
     */
    public void quit() {
        if (thread == null) {//无线程
            return;
        }
        synchronized (this) {
            if (thread != null) {
                // Drops queued work before quitting the looper, then nulls both fields so that
                // ensureStarted builds a new thread next time.
                handler.removeCallbacksAndMessages(null);
                thread.quit();
                handler =null;
                thread = null;
            }
        }
    }
    /**
     * 启动线程
     */
    public void start(){
        ensureStarted();
    }
    /**
     * 取消所有handler任务
     */
    public void cancelAll() {
        Handler runHandler = null;
        synchronized (this) {
            runHandler = handler;
        }
        if (runHandler != null) {
            runHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 添加handler任务
     */
    public boolean postTask(Runnable run) {
        ensureStarted();
        Handler runHandler = null;
        synchronized (this) {
            runHandler = handler;
        }
        // If quit runs between ensureStarted and the copy, runHandler is null here and the task is
        // refused with false.
        if (runHandler != null) {
            return runHandler.post(run);
        }
        return false;
    }

    /**
     * 删除handler任务
     */
    public void removeTask(Runnable run) {
        Handler runHandler = null;
        synchronized (this) {
            runHandler = handler;
        }
        if (runHandler != null) {
            runHandler.removeCallbacks(run);
        }
    }

    /**
     * 添加定时handler任务
     *
     * @param delayed 单位ms
     */
    public boolean postTaskDelayed(Runnable run, long delayed) {
        ensureStarted();
        Handler runHandler = null;
        synchronized (this) {
            runHandler = handler;
        }
        if (runHandler != null) {
            return runHandler.postDelayed(run, delayed);
        }
        return false;
    }

}
