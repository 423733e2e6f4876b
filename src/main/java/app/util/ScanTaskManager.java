/*
 * Schedules CountDownTarget callbacks on the main thread after a delay and allows each one to be
 * cancelled by the tag returned when it was scheduled. A process-wide singleton holds a
 * main-looper Handler; each target travels as a Message whose what field is its tag. When the
 * message comes due, handleMessage calls onCountDownFinished. removeTarget drops pending messages
 * with that tag.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

public class ScanTaskManager {

    public interface CountDownTarget {
        @MainThread
        void onCountDownFinished();
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ScanTaskManager sInstance;

    /**
     * Tags start at 1000 and increase for each target, so each stays distinct from the -1 failure
     * value and from the others.
     */
    private final AtomicInteger tagCounter = new AtomicInteger(1000);

    /**
     * Bound to the main looper, which is why onCountDownFinished runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Object target = msg.obj;
            if (target instanceof CountDownTarget) {
                Log.i(TAG, "handleTarget:" + target);
                ((CountDownTarget) target).onCountDownFinished();
            }
        }
    };

    private static final String TAG = "CountDownHelper";

    private ScanTaskManager() {

    }

    public static ScanTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (ScanTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new ScanTaskManager();
                }
            }
        }
        return sInstance;
    }

    public int addTarget(CountDownTarget target, long delay) {
        // A null target or a negative delay schedules nothing and returns -1.
        if (target != null && delay >= 0) {
            int tag = tagCounter.getAndIncrement();
            Message msg = Message.obtain();
            msg.what = tag;
            msg.obj = target;
            mHandler.sendMessageDelayed(msg, delay);
            Log.i(TAG, "addTarget:" + target + ",tag:" + tag);
            return tag;
        }

        return -1;
    }

    public void removeTarget(int tag) {
        // -1 is ignored; a tag already delivered has no pending message, so removing it does
        // nothing.
        if (tag != -1) {
            mHandler.removeMessages(tag);
            Log.i(TAG, "removeTarget,tag:" + tag);
        }
    }
}
