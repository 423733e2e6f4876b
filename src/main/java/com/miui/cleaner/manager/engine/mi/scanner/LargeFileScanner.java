/*
 * Reports files of at least 10 MiB found through the MediaStore files table, leaving out files off
 * the mounted volumes, files under DCIM, APKs and files with a video extension. Each kept file is
 * announced with onScan, checked again on disk, and reported as a type 128 LargeFileTarget with
 * its on-disk size and a readable file kind from FileType. Once the scan has started, the finally
 * block closes the cursor and sends onTypeScanFinished(128), even after an error.
 */
package com.miui.cleaner.manager.engine.mi.scanner;


import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.clean.model.LargeFileTarget;

public class LargeFileScanner extends MediaScanner {
    private static final String TAG = "LargeFileScanner";

    public LargeFileScanner(Context context, ScanListener scanListener) {
        super(context, scanListener);
    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, used both in the query and in the on-disk check below.
     */
    private static final long LARGE_FILE_THRESHOLD = 10 * 1024 * 1024;

    private static final String DCIM_PATH = Environment.getExternalStorageDirectory().toString()
            + "/DCIM/";

    @Override
    public void startScan() {
        // With no listener there is nowhere to send results, so the scan returns at once and sends
        // neither the start nor the finish notice.
        if (mScanListener == null) {
            return;
        }

        mScanListener.onTypeScanStarted(128);
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        Cursor largeFileCursor = null;
        try {
            largeFileCursor = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    projection,
                    "_size >= " + LARGE_FILE_THRESHOLD, null, null);
            if (largeFileCursor != null) {
                // Cancellation is polled per row, so a cancel stops the loop once the current file
                // has been handled.
                while (largeFileCursor.moveToNext() && !mIsCanceled) {
                    // Filter files in DCIM
                    String path = largeFileCursor.getString(0);
                    if(!isInMountVolumePath(path)){
                        continue;
                    }
                    if (path.startsWith(DCIM_PATH)) {
                        continue;
                    }
                    // Filter apk files
                    if (path.endsWith(".apk")) {
                        continue;
                    }
                    // Filter video files, they are handled by the video scan
                    boolean isVideo = false;
                    for (String videoExt : FileType.Video) {
                        // Extension matching is case-sensitive, so "movie.MP4" is not treated as a
                        // video and may be reported here.
                        if (path.endsWith("." + videoExt)) {
                            isVideo = true;
                            break;
                        }
                    }
                    if (isVideo) {
                        continue;
                    }
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    java.io.File file = new java.io.File(path);
                    if (null != mScanListener) {
                        mScanListener.onScan(128, file.getName());
                    }
                    // The reported size comes from the file itself, not from the media index; a
                    // file removed since it was indexed fails exists() and is skipped.
                    if (file.exists() && (file.length() > LARGE_FILE_THRESHOLD)) {
                        LargeFileTarget target = new LargeFileTarget();
                        target.setSize(file.length());
                        target.setName(file.getName());
                        target.setPath(path);
                        target.addFile(path);
                        target.setFileType(getContext().getString(FileType.getFileTypeResId(path)));
                        target.setType(128);
                        target.setChecked(false);
                        if (null != mScanListener) {
                            mScanListener.onTargetScan(128,
                                    path,
                                    target);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error during scan", e);
        } finally {
            if (largeFileCursor != null) {
                try {
                    largeFileCursor.close();
                } catch (Exception e) {

                }
            }

            if (null != mScanListener) {
                mScanListener.onTypeScanFinished(128);
            }
        }
    }
}
