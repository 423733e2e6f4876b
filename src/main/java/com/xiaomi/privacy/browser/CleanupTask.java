/*
 * Runnable that hands BrowserScanner.tempDir to the shared ShellExecutor for deletion when run.
 */
package com.xiaomi.privacy.browser;

import shell.ShellExecutor;

/**
 * Deletes the temporary copies the browser scan made of other browsers' files.
 */
class CleanupTask implements Runnable {
    @Override
    public void run() {
        ShellExecutor.getInstance().deleteDirectory(BrowserScanner.tempDir);
    }
}
