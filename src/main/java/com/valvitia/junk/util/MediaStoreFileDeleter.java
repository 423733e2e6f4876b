/*
 * Deletes a file or an empty directory by removing its row from the media provider's external
 * Files table, then checks whether the path still exists on disk. deleteFile first tries a plain
 * row delete. It then reinserts the row, changes its media_type and deletes again. As a last step
 * it falls back to removeMediaRecord, which finds or creates the row through getOrInsertMediaUri
 * and repeats the update-then-delete. Every boolean result comes from File.exists, not from the
 * counts the provider returns.
 */
package com.valvitia.junk.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valvitia.util.scan.FileSizeUtils;

import java.io.File;

public class MediaStoreFileDeleter {
    private final File file;
    private final Uri filesUri;
    private final Uri imagesUri;
    private final ContentResolver resolver;

    @TargetApi(11)
    public MediaStoreFileDeleter(ContentResolver contentResolver, File f) {
        this.file = f;
        this.resolver = contentResolver;
        this.filesUri = MediaStore.Files.getContentUri("external");
        this.imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @TargetApi(11)
    private static Uri getOrInsertMediaUri(Context context, String path) {
        Uri uri = null;
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"}, "_data=?", new String[]{path}, null);
            try {
                if (cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    uri = MediaStore.Files.getContentUri("external", cursor.getLong(cursor.getColumnIndex("_id")));
                } else {
                    ContentValues values = new ContentValues();
                    values.put("_data", path);
                    uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return uri;
        } catch (Exception e) {
            return uri;
        }
    }

    @TargetApi(11)
    private boolean removeMediaRecord() {
        Context context = JunkUtils.getContext();
        Uri uri = getOrInsertMediaUri(context, this.file.getPath());
        if (uri != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("media_type", Integer.valueOf(4));
                context.getContentResolver().update(uri, values, null, null);
                context.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
            }
        }
        // Provider errors are ignored; success is judged only by the file being gone.
        return !this.file.exists();
    }

    @TargetApi(11)
    public boolean deleteFile() throws java.io.IOException {
        if (!this.file.exists()) {
            return true;
        }
        // A directory that still has entries is not deleted
        if (this.file.isDirectory()) {
            // A count above zero means the filtered directory listing produced at least one entry,
            // and the method returns false without touching the provider.
            FileSizeUtils.NativeFileList result = FileSizeUtils.openWithFilter(this.file.getPath(), new FirstOnlyFilter(this));
            if (result != null) {
                int count;
                try {
                    count = result.size();
                } catch (Throwable th) {
                    // Closes the list before rethrowing, so it is released on the error path too.
                    result.close();
                    throw th;
                }
                if (count > 0) {
                    result.close();
                    return false;
                }
            }
            if (result != null) {
                result.close();
            }
        }
        String[] args = new String[]{this.file.getAbsolutePath()};
        try {
            this.resolver.delete(this.filesUri, "_data=?", args);
            // Runs only when the first delete left the file on disk; the row is recreated with a
            // changed media_type before it is deleted again.
            if (this.file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", this.file.getAbsolutePath());
                this.resolver.insert(this.filesUri, values);
                values = new ContentValues();
                values.put("media_type", Integer.valueOf(1));
                this.resolver.update(this.filesUri, values, "_data=?", args);
                this.resolver.delete(this.filesUri, "_data=?", args);
            }
            if (this.file.exists()) {
                removeMediaRecord();
            }
        } catch (Exception e) {
        }
        // Exceptions from the provider are swallowed, so callers learn of failure only through a
        // false return.
        return !this.file.exists();
    }
}
