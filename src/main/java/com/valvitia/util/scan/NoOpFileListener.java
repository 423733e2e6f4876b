/*
 * A FileSizeUtils.ForwardingListener that ignores path and file events and lets every name
 * through.
 */
package com.valvitia.util.scan;

final class NoOpFileListener implements FileSizeUtils.ForwardingListener {
    @Override
    public void onEnterPath(String path) {
    }

    @Override
    public void onFile(String path, long progress, long fileCount) {
    }

    @Override
    public boolean shouldProcess(String name, long flags) {
        // Always true, so no entry is held back.
        return true;
    }
}
