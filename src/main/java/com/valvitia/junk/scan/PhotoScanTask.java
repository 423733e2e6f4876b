/*
 * Lists the device's images and videos from the MediaStore files table and reports each one under
 * a storage root through the callback. scan sends a start message, runs the query and always sends
 * message 1 at the end. The query first loads the storage roots, then walks the rows from newest
 * to oldest. For each matching row it emits the file name, a MediaFile bean and a step. Rows
 * outside every root are skipped.
 */
package com.valvitia.junk.scan;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valvitia.junk.bean.MediaFile;
import com.valvitia.junk.engine.IJunkRequest;
import app.util.StorageVolumeUtils;
import com.xiaomi.util.helper.text.StringUtils;
import com.valvitia.junk.util.JunkUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoScanTask extends IScanTask.ScanTask implements IPathFilter {
    public static final String CAMERA_DIR;
    public static final String CAMERA_DIR_HASH;
    public static final int MSG_COUNT = 4;
    public static final int MSG_FILE = 3;
    public static final int MSG_PATH = 2;
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_START = 6;
    public static final int MSG_STEP = 5;
    /**
     * Storage root prefixes a photo path must start with; it is filled by loadExcludedDirs before
     * each query.
     */
    ArrayList<String> excludedDirs;

    static {
        // Built once when the class loads, from the primary external storage path.
        CAMERA_DIR = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
        CAMERA_DIR_HASH = hashPath(CAMERA_DIR);
    }

    public PhotoScanTask() {
        this.excludedDirs = null;
    }

    /**
     * Hashes the lowercased path, so paths that differ only in case give the same decimal string.
     */
    public static String hashPath(String path) {
        return String.valueOf(StringUtils.toLowerCaseSafe(path).hashCode());
    }

    /**
     * The finally block sends message 1 even when the query throws or returns false.
     */
    @Override
    public boolean scan(ScanController task) {
        try {
            if (this.callback != null) {
                this.callback.callbackMessage(MSG_START, 0, 0, null);
            }
            return queryPhotos(task);
        } finally {
            if (this.callback != null) {
                this.callback.callbackMessage(1, 0, 0, null);
            }
        }
    }

    public void onStart() {
    }

    public void onProgress(byte progress) {
    }

    @Override
    public String getTaskDesc() {
        return "PhotoScanTask";
    }

    @Override
    public boolean isFilter(String filePath) {
        return false;
    }

    @TargetApi(11)
    private boolean queryPhotos(ScanController task) {
        String[] projection = new String[]{"_id", "_data", "_size", "date_modified", "mime_type", "media_type", "datetaken", "date_added"};
        loadExcludedDirs();
        // Returns false only when neither the volume list nor the external storage path was
        // available.
        if (this.excludedDirs == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Selects media types 1 and 3 with a positive size, sorted by modification date with
            // the newest first. The column indexes read below follow the projection order.
            cursor = JunkUtils.getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, "(media_type=1 or media_type=3) and format!=12289 and _size > 0", null, "date_modified DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (this.callback != null) {
                        // The count sent is the total number of rows, including rows later skipped
                        // as outside the roots.
                        this.callback.callbackMessage(MSG_COUNT, cursor.getCount(), 0, null);
                    }
                    do {
                        if (task != null) {
                            // Stopping is checked before each row, so a stop request ends the walk
                            // after the current row.
                            if (task.checkStop()) {
                                break;
                            }
                        }
                        long id = cursor.getLong(0);
                        String sPath = cursor.getString(1);
                        long size = cursor.getLong(2);
                        long lastModified = cursor.getLong(3);
                        String strType = cursor.getString(4);
                        int mediaType = cursor.getInt(5);
                        long nDateTaken = cursor.getLong(6);
                        long nDateAdded = cursor.getLong(7);
                        if (!TextUtils.isEmpty(sPath)) {
                            // only files below one of the storage roots are reported
                            boolean isMatched = false;
                            Iterator<String> iterator = this.excludedDirs.iterator();
                            while (iterator.hasNext()) {
                                String dir = iterator.next();
                                // Both sides are lowercased, so root matching ignores case.
                                if (StringUtils.toLowerCaseSafe(sPath).startsWith(StringUtils.toLowerCaseSafe(dir))) {
                                    isMatched = true;
                                    break;
                                }
                            }
                            if (isMatched) {
                                MediaFile mediaFile = new MediaFile(IJunkRequest.EM_JUNK_DATA_TYPE.MYPHOTO);
                                mediaFile.setPath(sPath);
                                mediaFile.setMediaId(id);
                                mediaFile.setLastModified(lastModified);
                                mediaFile.setSize(size);
                                mediaFile.setMimeType(strType);
                                // Any media type other than 1 is stored as 3.
                                mediaFile.setMediaType(1 == mediaType ? 1 : 3);
                                mediaFile.setDateTaken(nDateTaken);
                                mediaFile.setDateAdded(nDateAdded);
                                if (this.callback != null) {
                                    String fileName;
                                    // The name is taken from the matched index onward, so it keeps
                                    // the matched character; with no match the whole path is used.
                                    int idx = sPath.lastIndexOf(47);
                                    if (idx >= 0) {
                                        fileName = sPath.substring(idx);
                                    } else {
                                        fileName = sPath;
                                    }
                                    this.callback.callbackMessage(MSG_PATH, 0, 0, fileName);
                                    this.callback.callbackMessage(MSG_FILE, 0, 0, mediaFile);
                                    this.callback.callbackMessage(MSG_STEP, 0, 0, null);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Query and cursor errors are printed and the method still returns true with whatever
            // was already reported.
            e.printStackTrace();
        } finally {
            // The cursor is closed in every outcome, including a stop request and an exception.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return true;
    }

    private void loadExcludedDirs() {
        String externalDir = Environment.getExternalStorageDirectory().toString();
        // The external storage path is used as the only root only when the volume list is null; an
        // empty list is kept as it is, and then every row is skipped.
        this.excludedDirs = new StorageVolumeUtils().getStoragePaths();
        if (!TextUtils.isEmpty(externalDir) && this.excludedDirs == null) {
            this.excludedDirs = new ArrayList<>();
            this.excludedDirs.add(externalDir);
        }
    }
}
