/*
 * Lists every video in the MediaStore video table that lies on a mounted volume and exists as a
 * regular file. Each one is reported as a type 256 VideoFileTarget with its on-disk size, name and
 * date taken, plus whether it sits under DCIM. Cancellation is polled per row and again before
 * each report, and the finally block closes the cursor and sends onTypeScanFinished(256) whatever
 * happens.
 */
package com.miui.cleaner.manager.engine.mi.scanner;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.clean.model.VideoFileTarget;

public class VideoScanner extends MediaScanner {
    private static final String TAG = "VideoScanner";

    public VideoScanner(Context context, ScanListener scanListener) {
        super(context, scanListener);
    }

    @Override
    public void startScan() {
        if (mScanListener != null) {
            mScanListener.onTypeScanStarted(256);
        }

        // Computed on each scan; with external storage at /sdcard, "/sdcard/DCIM/Camera/a.mp4" is
        // marked as from the camera and "/sdcard/Movies/a.mp4" is not.
        final String DCIM_PATH = Environment.getExternalStorageDirectory().toString() + "/DCIM/";

        Cursor cursor = null;
        try {
            String[] projection = {
                    MediaStore.Video.Media.SIZE, // This is actually in bytes
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DATE_TAKEN};
            String selection = MediaStore.Video.Media.DATA + " LIKE ?";
            // LIKE '%' matches any non-null DATA value, so the query leaves out rows that have no
            // path.
            String[] selectionArgs = {"%"};
            cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext() && !mIsCanceled) {
                    // Column indexes follow the projection order: 1 is DATA and 3 is DATE_TAKEN.
                    String path = cursor.getString(1);
                    if(!isInMountVolumePath(path)){
                        continue;
                    }
                    if (null != mScanListener) {
                        // onScan receives the full path here, whereas the large-file scan passes
                        // only the file name.
                        mScanListener.onScan(256, path);
                    }
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    java.io.File file = new java.io.File(path);
                    // isFile() drops rows whose path is now missing or names a directory.
                    if (file.isFile()) {
                        VideoFileTarget target = new VideoFileTarget();
                        // The size comes from the file on disk, not from the SIZE column.
                        target.setSize(file.length());
                        target.setPath(path);
                        target.addFile(path);
                        target.setName(file.getName());
                        target.setDateTaken(cursor.getLong(3));
                        target.setType(256);
                        target.setFromCamera(target.getPath().startsWith(DCIM_PATH));
                        if (mIsCanceled) {
                            break;
                        }
                        if (null != mScanListener) {
                            mScanListener.onTargetScan(256,
                                    target.getPath(),
                                    target);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "scan video error ", e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
            if (null != mScanListener) {
                mScanListener.onTypeScanFinished(256);
            }
        }
    }
}
