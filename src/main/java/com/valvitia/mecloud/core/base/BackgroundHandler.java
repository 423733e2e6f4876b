/*
 * Lazily owns one named HandlerThread and its Handler, creating both on the first start or post
 * and tearing both down in quit; a post after quit builds a fresh thread.
 */
package com.valvitia.mecloud.core.base;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {
    private volatile Handler handler;
    private String threadName;
    private volatile HandlerThread thread;

    public BackgroundHandler(String str) {
        this.handler = null;
        this.thread = null;
        this.threadName = str;
    }

    /**
     * Double-checked creation: the volatile read skips the lock once the thread is started, and
     * the recheck inside the lock stops two callers from each starting a thread.
     */
    private void ensureStarted() {
        if (this.handler != null) {
            return;
        }
        synchronized (this) {
            if (this.handler == null) {
                HandlerThread handlerThread = new HandlerThread(this.threadName);
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                this.thread = handlerThread;
                this.handler = handler;
            }
        }
    }

    /**
     * Null before the first start or post, and again after quit.
     */
    public Handler getHandler() {
        return this.handler;
    }

    public void quit() {
        if (this.thread != null) {
            synchronized (this) {
                if (this.thread != null) {
                    // Drops every pending callback and message before stopping the looper.
                    this.handler.removeCallbacksAndMessages(null);
                    this.thread.quit();
                    this.handler = null;
                    this.thread = null;
                }
            }
        }
    }

    public void start() {
        ensureStarted();
    }

    public boolean post(Runnable r) {
        ensureStarted();
        Handler hd;
        synchronized (this) {
            hd = this.handler;
        }
        // The handler can be null here if quit ran after ensureStarted, so the post reports false
        // instead of throwing.
        return hd != null ? hd.post(r) : false;
    }

    public boolean postAtFrontOfQueue(Runnable r) {
        ensureStarted();
        Handler hd;
        synchronized (this) {
            hd = this.handler;
        }
        return hd != null ? hd.postAtFrontOfQueue(r) : false;
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        ensureStarted();
        Handler hd;
        synchronized (this) {
            hd = this.handler;
        }
        return hd != null ? hd.postDelayed(r, delayMillis) : false;
    }

    /**
     * Does not start the thread; with no handler there is nothing to remove.
     */
    public void removeCallbacks(Runnable r) {
        Handler hd;
        synchronized (this) {
            hd = this.handler;
        }
        if (hd != null) {
            hd.removeCallbacks(r);
        }
    }
}
