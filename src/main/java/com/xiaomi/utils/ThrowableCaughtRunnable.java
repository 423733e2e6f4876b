/*
 * Runs subclass work in execute and catches any Throwable it throws, Errors included. The
 * throwable is logged under the given tag with the given message, so nothing propagates out of
 * run.
 */
package com.xiaomi.utils;

import com.miui.zeus.logger.MLog;

/**
 * 捕获所有异常的Runnable
 *
 */

public abstract class ThrowableCaughtRunnable implements Runnable {


    private String tag;
    private String message;

    /**
     * A null tag or message is stored as an empty string.
     */
    public ThrowableCaughtRunnable(String tag, String message) {
        this.tag = nullToEmpty(tag);
        this.message = nullToEmpty(message);
    }

    private String nullToEmpty(String string) {
        return null == string ? "" : string;
    }

    /**
     * Final, so subclasses cannot bypass the catch; they put their work in execute instead.
     */
    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable throwable) {
            String ms = String.format("AD-ThrowableCaughtRunnable message: %s", message);
            MLog.e(tag, ms, throwable);
        }

    }

    /**
     * 将易出错逻辑放到该方法中
     * 其余与runnable方法一致
     */
    protected abstract void execute();
}
