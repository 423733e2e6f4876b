/*
 * Runs subclass work in execute() and logs any Throwable it throws, so run() itself never throws.
 * The tag and message given at construction go into the log entry.
 */
package app.runnable;

import com.miui.zeus.logger.MLog;

import util.StringUtils;

/**
 * Runnable that logs any throwable instead of letting it escape.
 */
public abstract class SafeRunnable implements Runnable {

    private String message;

    private String tag;

    public SafeRunnable(String tag, String message) {
        this(tag, message, false);
    }

    /**
     * The third argument isn't used here.
     */
    public SafeRunnable(String tag, String message, boolean crash) {
        this.tag = StringUtils.normalize(tag);
        this.message = StringUtils.normalize(message);
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable e) {
            MLog.e(tag, String.format("Zeus-ThrowableCaughtRunnable message: %s", message), e);
        }
    }

    protected abstract void execute();
}
