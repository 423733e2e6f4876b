/*
 * Measures busy time as the union of possibly overlapping samples, checked against an optional
 * timeout. startSample stamps each sample with a process-wide sequence number and opens a run if
 * none is open, making that sample the active one. endSample closes a sample and adds to
 * accumulatedMillis only time not already counted, so overlapping samples count once.
 * getElapsedTime and computeRemaining read that total plus any open run, and reset clears the
 * per-instance state under the same monitor.
 */
package com.valvitia.mecloud.core.base;

import com.valvitia.mecloud.CloudTimeController;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityTracker implements CloudTimeController {
    /**
     * Shared by every instance and starting at 1, so 0 in activeSequence can mean that no run is
     * open.
     */
    private static AtomicInteger sequenceCounter;
    private volatile long accumulatedMillis;
    private volatile int activeSequence;
    private long firstStartMillis;
    private long lastSampleMillis;
    /**
     * Zero while no run is open; startSample and endSample use it as that flag.
     */
    private long runStartMillis;
    private long timeoutMillis;

    static {
        sequenceCounter = new AtomicInteger(1);
    }

    public ActivityTracker() {
        this.activeSequence = 0;
    }

    @Override
    public long getRemainingTimeout() {
        return computeRemaining(this.timeoutMillis);
    }

    @Override
    public boolean setTimeout(long timeoutMillis) {
        // Zero or negative values are rejected and the previous timeout is kept.
        if (timeoutMillis > 0) {
            this.timeoutMillis = timeoutMillis;
            return true;
        }
        return false;
    }

    @Override
    public long getElapsedTime() {
        synchronized (this) {
            long util = this.accumulatedMillis;
            // Adds the open run's time so far; a clock that has gone backwards adds nothing.
            if (this.runStartMillis != 0) {
                long now = System.currentTimeMillis();
                if (now > this.runStartMillis) {
                    util += now - this.runStartMillis;
                }
            }
            return util;
        }
    }

    @Override
    public boolean hasTimeRemaining() {
        return getRemainingTimeout() > 0;
    }

    @Override
    public void reset() {
        synchronized (this) {
            this.firstStartMillis = 0;
            this.runStartMillis = 0;
            this.activeSequence = 0;
            this.lastSampleMillis = 0;
            this.accumulatedMillis = 0;
        }
    }

    @Override
    public long getFirstStartMillis() {
        synchronized (this) {
            return this.firstStartMillis;
        }
    }

    @Override
    public long getLastSampleMillis() {
        synchronized (this) {
            return this.lastSampleMillis;
        }
    }

    @Override
    public TimeWindow startSample() {
        TimeWindow samplePair = new TimeWindow();
        synchronized (this) {
            int timerId = sequenceCounter.getAndIncrement();
            long startTime = System.currentTimeMillis();
            samplePair.startMillis = startTime;
            samplePair.sequence = timerId;
            if (0 == this.firstStartMillis) {
                this.firstStartMillis = startTime;
            }
            if (0 == this.runStartMillis) {
                this.runStartMillis = startTime;
                this.activeSequence = timerId;
            }
        }
        return samplePair;
    }

    public long computeRemaining(long timeoutMillis) {
        // A zero timeout means no limit, reported as a fixed positive amount so hasTimeRemaining
        // stays true.
        if (0 == timeoutMillis) {
            return 1000000;
        }
        long accumulated = this.accumulatedMillis;
        // Once the closed time alone exceeds the timeout the result is already negative, so the
        // clock is not read; e.g. timeout 500 and accumulated 600 give -100.
        return timeoutMillis - (accumulated <= timeoutMillis ? getElapsedTime() : accumulated);
    }

    @Override
    public long endSample(TimeWindow timerInfo) {
        if (timerInfo == null) {
            return 0;
        }
        synchronized (this) {
            timerInfo.endMillis = System.currentTimeMillis();
            long deltaMillis = timerInfo.endMillis -
                    timerInfo.startMillis;
            // Portion of this sample that is added to the accumulated time
            long addedMillis;
            // Example: A starts at 100 and opens the run, then B starts at 150; A ends at 200 and
            // adds 100; B then ends at 260 with no run open and adds 260-200=60, for a total of
            // 160, the span from 100 to 260.
            if (timerInfo.sequence == this.activeSequence) {
                this.runStartMillis = 0;
                this.activeSequence = 0;
                addedMillis = deltaMillis;
            } else if (this.runStartMillis != 0) {
                // Another sample's run is still open and will cover this sample's time when it
                // ends.
                addedMillis = 0;
            } else {
                addedMillis = timerInfo.endMillis > this.lastSampleMillis ? timerInfo.endMillis - this.lastSampleMillis : 0;
            }
            this.lastSampleMillis = timerInfo.endMillis;
            if (addedMillis > 0) {
                this.accumulatedMillis += addedMillis;
            }
            // The return value is this sample's own duration, whatever was added to the total.
            return deltaMillis;
        }
    }
}
