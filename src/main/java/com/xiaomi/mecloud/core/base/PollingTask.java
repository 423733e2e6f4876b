/*
 * Self-rescheduling Runnable that wakes after a quiet period measured from the policy's last
 * activity time, and posts itself again through policy.postDelayed.
 */
package com.xiaomi.mecloud.core.base;

public class PollingTask implements Runnable {
    PollingPolicy policy;

    public PollingTask(PollingPolicy policy) {
        this.policy = policy;
    }

    public void schedule() {
        scheduleNext(System.currentTimeMillis());
    }

    @Override
    public void run() {
        long ts = System.currentTimeMillis();
        long ts2 = policy.getLastActivityTime();
        // After more than one idle interval, the task reposts only while isIdle returns false. A
        // clock reading earlier than the last activity calls isIdle and does not repost.
        if (ts >= ts2) {
            if (ts - ts2 > policy.getIntervalMillis()) {
                if (!policy.isIdle())
                    policy.postDelayed(this, policy.getIntervalMillis());
            } else
                scheduleNext(ts);

        } else {
        	policy.isIdle();
        }
    }

    public void scheduleNext(long ts) {

        // For example, last 1000, slack 200, interval 5000 and now 3000 give a target of 6200 and
        // a delay of 3200; at now 7000 the delay falls back to 5000.
        long delay = policy.getLastActivityTime() + policy.getSlackMillis() + policy.getIntervalMillis();
        if (delay > ts)
            delay = delay - ts;
        else
            delay = policy.getIntervalMillis();

        policy.postDelayed(this, delay);
    }

    public interface PollingPolicy {
        public boolean isIdle();

        public boolean postDelayed(Runnable r, long delay);

        public long getLastActivityTime();

        public long getIntervalMillis();

        public long getSlackMillis();
    }
}
