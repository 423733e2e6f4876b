/*
 * Contract for a tagged task run against a TaskControl; BaseScanTask supplies listener storage for
 * subclasses.
 */
package com.xiaomi.cache;

public interface ScanTask {
    String getTag();
    boolean run(TaskControl taskControl);
    void setListener(ScanProgressListener listener);

    abstract class BaseScanTask implements ScanTask {
        protected ScanProgressListener listener = null;

        @Override
        public void setListener(ScanProgressListener l) {
            this.listener = l;
        }
    }
}
