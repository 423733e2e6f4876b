/*
 * Contract for one engine scan: run it with scan, name it with getTaskDesc, and extend ScanTask
 * for the callback and config fields. BigFileScanTask returns true from scan whether it completed
 * or was stopped.
 */
package com.valvitia.junk.scan;

import com.valvitia.junk.engine.JunkValueAccessor;

/**
 * A scan task of the junk engine. scan runs it on the caller's thread under a ScanController,
 * which it polls to stop; the task reports through its IScanTaskCallback.
 */
public interface IScanTask {

    boolean scan(ScanController controller);

    String getTaskDesc();

    /**
     * The base of the engine's tasks: the callback they report to and the engine settings they
     * read (both may stay null).
     */
    abstract class ScanTask implements IScanTask {
        protected IScanTaskCallback callback;
        protected JunkValueAccessor engineConfig;

        /**
         * A null callback is allowed; BigFileScanTask then drops its reports.
         */
        public void bindCallbackObj(IScanTaskCallback callback) {
            this.callback = callback;
        }

        public void setEngineConfig(JunkValueAccessor engineConfig) {
            this.engineConfig = engineConfig;
        }
    }
}
