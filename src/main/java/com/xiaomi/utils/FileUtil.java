/*
 * Static helpers for file and stream work on Android: Java object serialization, reading and
 * writing text, copying a stream to a file, free-space and existence checks, and pruning old
 * files. Most methods catch their own exceptions and report failure as null, false or 0 instead of
 * throwing; readStringFromStream is the one that rethrows. Every method that takes a stream closes
 * it when done, so callers cannot reuse it afterwards.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;

import com.xiaomi.teg.config.device.IoUtils;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Close errors are swallowed so cleanup in a finally block cannot hide the result of the work
     * before it.
     */
    private static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    private static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads one Java-serialized object. Any failure, including corrupt data or an unknown class,
     * is logged and yields null, so a failure looks the same as a stored null. Both the wrapper
     * and the caller's stream are closed.
     */
    public static Object deserialize(InputStream is) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(is);
            return ois.readObject();
        } catch (Exception e) {
            MLog.e(TAG, "stackError", e);
            return null;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Bytes available to the app are block size times available blocks; a path that StatFs rejects
     * returns 0, the same as a full disk.
     */
    public static long diskFreeSize(File filePath) {
        try {
            StatFs stat = new StatFs(filePath.getAbsolutePath());
            return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } catch (IllegalArgumentException e) {
            MLog.e(TAG, "stackerror:", e);
            return 0;
        }
    }

    /**
     * True only for the read-write mounted state; a read-only mount reports a different state and
     * returns false.
     */
    public static boolean isExistSdcard() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * An existing directory counts as absent; only an existing non-directory path returns true.
     */
    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            return false;
        }
        return true;
    }

    /**
     * Decodes the asset as UTF-8; an asset that cannot be opened or read returns null.
     */
    public static String readStringFromAsset(Context context, String filedName) {
        String json = null;
        try {
            return readStringFromStream(context.getAssets().open(filedName), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return json;
        }
    }

    public static String readStringFromFile(File file) {
        // A missing file, a directory, an empty file, or one over Integer.MAX_VALUE bytes returns
        // null, because the whole content must fit in one byte array.
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            long size = file.length();
            if (size > 2147483647L) {
                return null;
            } else if (size <= 0) {
                return null;
            } else {
                byte[] bArr = new byte[((int) size)];
                int length = fis.read(bArr);
                // Decodes only the bytes that this read returned, using the platform default
                // charset.
                return new String(bArr, 0, length);
            }
        } catch (Exception e) {
            MLog.e("FileUtil", "stackError", e);
            return null;
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Deletes direct children last modified more than timeout ms ago; with timeout 60000, a file
     * touched 90 s ago is deleted and one touched 30 s ago stays. Subdirectories are not entered,
     * and delete has no effect on a non-empty one.
     */
    public static void removeExpiredFilesInDirectory(File fileDirectory, long timeout) {
        if (fileDirectory != null && fileDirectory.exists() && !fileDirectory.isFile()) {
            File[] fileArray = fileDirectory.listFiles();
            if (fileArray != null) {
                for (File file : fileArray) {
                    if (System.currentTimeMillis() - file.lastModified() > timeout) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. A failure leaves a partial file, and both
     * streams, including the caller's input, are closed either way.
     */
    public static void saveInputStreamToFile(InputStream is, File savedFile) {
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(savedFile);
            byte[] buffer = new byte[8192];
            while (true) {
                int count = is.read(buffer, 0, 8192);
                if (count == -1) {
                    break;
                }
                fos.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeInputStream(is);
            closeOutputStream(fos);
        }
    }

    /**
     * Returns the absolute path actually written, or null for an empty path or content or when the
     * write fails. Content is encoded with the platform default charset.
     */
    public static String saveStringToFile(String path, String content) {
        String result = null;
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(content)) {
            return null;
        }
        File destFile = new File(path);
        String newPath = path;
        // fall back to a timestamped name when the existing file cannot be removed
        if (destFile.exists() && !destFile.delete()) {
            // For example, a.json that cannot be deleted is written instead as a.json followed by
            // the current millisecond count.
            newPath = path + System.currentTimeMillis();
        }
        FileOutputStream fo = null;
        File destFile2 = new File(newPath);
        try {
            fo = new FileOutputStream(destFile2);
            fo.write(content.getBytes());
            fo.flush();
            result = destFile2.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns true only after writeObject and flush both succeed. Both streams are closed
     * afterwards, so os cannot be written to again.
     */
    public static boolean serialize(Object obj, OutputStream os) {
        boolean result = false;
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(os);
            oos.writeObject(obj);
            oos.flush();
            result = true;
        } catch (Exception e) {
            MLog.e("FileUtil", "stackError", e);
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads 512 chars at a time until read returns no more data. The reader, and with it the
     * input, is closed on success and on error, and the error is then rethrown to the caller.
     */
    public static String readStringFromStream(InputStream input, String encoding) throws IOException {
        Reader reader = null;
        try {
            reader = new InputStreamReader(input, encoding);
            StringBuilder stringBuffer = new StringBuilder();
            char[] buffer = new char[512];
            while (true) {
                int i = reader.read(buffer);
                if (i <= 0) {
                    break;
                }
                stringBuffer.append(buffer, 0, i);
            }
            if (reader != null) {
                reader.close();
            }
            return stringBuffer.toString();
        } catch (Throwable th) {
            if (reader != null) {
                reader.close();
            }
            throw th;
        }
    }
}
