/*
 * Extends IProgressCtrl with notifications for file copies, found and scanned files, messages,
 * found and result paths, start and state changes.
 */
package com.xiaomi.cache;

import com.xiaomi.util.IProgressCtrl;

import java.io.File;

public interface ProgressCallback extends IProgressCtrl {
    void onFileCopy(int value, File source, File destination);

    void onFileFound(File file, int value);

    void onFileScanned(File file, int value);

    void onMessage(String message);

    void onPathFound(String path, int value);

    void onPathResult(String path, int value);

    void onStart(int value);

    void onStateChanged(int value);
}
