/*
 * Generic contract for a query task over a collection of parameters. execute takes such a
 * collection with a Callback. createJobs returns Job objects for one, and the Callback's
 * onComplete later receives a Job collection alongside cancellation and progress hooks. Phase and
 * Status hold int codes for Job.phase and Job.status. Result carries a code, a message and a typed
 * payload.
 */
package com.valvitia.mecloud.core.task;

import java.util.Collection;

public interface Task<Param, Output> {
    boolean execute(Collection<Param> collection, Callback<Param, Output> callback);

    int submit(long time, boolean flag);

    boolean matchesTag(String tag);

    boolean setPaused(boolean paused);

    void cancel();

    Collection<Job<Param, Output>> createJobs(Collection<Param> collection, boolean flag, Callback<Param, Output> callback);

    String describe();

    void reset();

    public static class Phase {
        public static final int PHASE_START = 0;
        public static final int PHASE_MIDDLE = 1;
        public static final int PHASE_END = 2;
        public static final int PHASE_ABORT = 3;
    }

    public static class Status {
        public static final int STATUS_IDLE = 0;
        public static final int STATUS_RUNNING = 1;

        public static final int STATUS_DONE = 2;

        public static final int STATUS_FAILED = 3;
    }

    public interface Callback<Param, Output> {
        boolean isCancelled();

        void onComplete(int i, Collection<Job<Param, Output>> collection, boolean flag);

        void onProgress(int progress);
    }

    public static class Result<Output> implements Cloneable {
        public int code = 0;
        public String message = "";
        /**
         * Clone is shallow: a copy keeps code and message but shares the same payload object.
         */
        public Output payload = null;

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    public static class Token implements Cloneable {
        public String value;
    }

    public static class Job<Param, Output> implements Cloneable {
        public boolean cancelled;
        public Param param;
        public int status;
        public Object tag;
        public Result<Output> result;
        /**
         * Starts at 0, the value of Phase.PHASE_START.
         */
        public int phase = 0;

        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * Shallow Object.clone, so a copy shares param, tag and result with the original; changing
         * fields of the copy's result affects both.
         */
        public Job<Param, Output> copy() throws CloneNotSupportedException {
            return (Job) super.clone();
        }
    }
}
