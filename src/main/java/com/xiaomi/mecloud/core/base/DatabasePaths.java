/*
 * Builds absolute file paths for database files. The directory comes from the CleanCloudHelper
 * device name when one is set, and otherwise from the app's files directory.
 */
package com.xiaomi.mecloud.core.base;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mecloud.CleanCloudHelper;

import java.io.File;

public class DatabasePaths {

    /**
     * 将（简单的）文件名
     * 转换为具体文件对应的绝对路径。
     *
     * (1) 优先使用files dir;
     * (2) 若无法使用files dir，从database dir推导出files dir。
     */
    public static String buildFilePath(Context context, String name) {
        File filesDir = context.getFilesDir();
        String dir = filesDir != null ?
                filesDir.getAbsolutePath() : null;
        if(dir == null) {
            File db = context.getDatabasePath(name);
            if(db != null) {
                String db_path = db.getParent();
                // Goes two levels up from the database file. For a database at
                // /data/data/app/databases/x.db this gives /data/data/app, so the result is
                // /data/data/app/files/x.db.
                String wrongFileDir = new File(db_path).getParent();
                if(!TextUtils.isEmpty(wrongFileDir)) {
                    //从db_dir中推导出files_dir
                    dir = wrongFileDir + File.separator + "files";
                }
            }
        }
        // Null when neither getFilesDir nor the database path yields a directory.
        if(TextUtils.isEmpty(dir)) {
            return null;
        }
        return dir + File.separator + name;
    }

    public static String resolveDbPath(CleanCloudHelper helper, Context context, String name) {
        String devName = helper != null ? helper.getDeviceName() : null;
        if (TextUtils.isEmpty(devName)) {
            return buildFilePath(context, name);
        }
        String path = devName;
        StringBuilder sb = new StringBuilder(path.length() + name.length() + 1);
        sb.append(path);
        // Adds a separator only when the directory lacks one, so both "/sdcard/dir" and
        // "/sdcard/dir/" give "/sdcard/dir/a.db" for the name "a.db".
        if (path.charAt(path.length() - 1) != File.separatorChar) {
            sb.append(File.separator);
        }
        sb.append(name);
        return sb.toString();

    }
}
