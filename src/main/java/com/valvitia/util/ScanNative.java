/*
 * Gathers static native methods, whose arguments are paths, name filters, progress controls,
 * callbacks, path lists and long result arrays, next to plain static helpers. The helpers pass
 * through the AppInfo state, create a crash dump directory, and decode UTF-8 bytes. They also test
 * whether a file exists through RootCommandHelper when root is available, and delete files outside
 * primary external storage through MediaStoreFileDeleter. The storage root they compare against is
 * read once, when the class loads.
 */
package com.valvitia.util;

import android.os.Environment;

import com.valvitia.junk.util.AppInfo;
import com.valvitia.junk.util.JunkUtils;
import com.valvitia.junk.util.MediaStoreFileDeleter;
import com.valvitia.junk.util.RootCommandHelper;
import com.xiaomi.util.IProgressCtrl;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class ScanNative {

    /**
     * Captured once at class load, so deleteFile does not see a later change of the external
     * storage location.
     */
    private static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();



    /**
     * The body is empty, so both arguments are discarded.
     */
    public static void reportError(String error, String info) {}

    public static int getScanState() {
        return AppInfo.getState();
    }

    public static void logEvent(String tag, String msg) {}

    /**
     * Returns false without checking when root is not available; otherwise the result is the root
     * helper's existence check.
     */
    public static boolean checkJunkPath(String path) {
        boolean access = false;
        if(RootCommandHelper.getInstance().checkRoot()) {
            access = RootCommandHelper.getInstance().isFileExist(path);
        }
        return access;
    }

    public static void triggerCrashHandler() {JunkUtils.nativeCrashedHandler();}

    /**
     * mkdir creates only the last directory, so when the parent is missing the directory stays
     * absent and null is returned. An existing directory is returned as is.
     */
    public static String getMiniDumpDir() {
        File dumpDir = new File(JunkUtils.getMiniDumpPath());
        if (!dumpDir.exists()) dumpDir.mkdir();
        boolean success = dumpDir.exists();
        if (success) return dumpDir.getPath();
        return null;
    }

    /**
     * Returns null only if UTF-8 were unsupported, and every Java platform is required to support
     * it. A null array throws NullPointerException.
     */
    public static String decodeUtf8(byte[] bytes) {
        String ret = null;
        try {
            ret = new String(bytes,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    // Paths outside the primary external storage are deleted through the ContentResolver
    public static boolean deleteFile(String path) {
        // Paths under storageRoot return false without any attempt. The test is a plain string
        // prefix, so with a root of /storage/emulated/0 the path /storage/emulated/01/x also
        // counts as inside. An IOException from the deleter leaves the result false.
        boolean success = false;
        if (!path.startsWith(storageRoot)) {
            File file = new File(path);
            try {
                MediaStoreFileDeleter deleter = new MediaStoreFileDeleter(JunkUtils.getContext().getContentResolver(), file);
                success = deleter.deleteFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public static native NativeHandleExt a(String path, INameFilter filter, long[] result);

    public static native void a(String path, int entryMask, IProgressCtrl progress,long[] result, List<String> sortedPaths);

    public static native boolean a(String path);

    public static native boolean a(String path, int maxCount, IProgressCtrl progress, List<String> dirs,List<String> files);

    public static native long b(String path);

    public static native void b(long handle);

    public static native void b(String path, int maxCount, IProgressCtrl progress,long[] result, List<String> sortedPaths, ScanCallback callback);

    public static native void b(String path, int maxCount, IProgressCtrl progress,long[] result, List<String> sortedPaths, ScanCallback callback, ScanMonitor monitor, boolean recursive, int depth, long targetSize, NativeProgressCallback progressCb);

    public static native void b(String path, int maxCount, IProgressCtrl progress,long[] result, List<String> sortedPaths, ScanCallback callback, boolean recursive, List<String> excludePatterns);

    public static native void b(String path, IProgressCtrl progress,int sampleRate, int entryMask, int threadCount, List<String> sortedPaths,List<ScanOptions> opts, int level, IPathScanCallback callback, long[] result);

    public static native void b(String path, IProgressCtrl progress,long[] result, ScanCallback callback, ScanMonitor monitor, boolean recursive, List<String> outPaths);

    public static native void b(int[] indices, List<String> outPaths);

    public static native boolean b(String path, int entryMask);

    public static native void c(int[] indices, List<String> sortedPaths, int entryMask, int maxDepth, List<String> includeDirs, List<String> includeFiles, List<String> excludeDirs, List<String> excludeFiles, ScanCallback callback, boolean isJunk, String path, PathIndex index, List<String> outPaths, boolean append, boolean includeDirs2);

    public static native boolean c(List<String> sortedPaths, int entryMask, boolean append, boolean includeDirs, int maxDepth, boolean includeFiles, IProgressCtrl progress, long[] inSizes, long[] outSizes, List<String> outPaths1,List<String> outPaths2, ScanMonitor monitor, boolean isJunk, boolean path);

    public static native void d(boolean debug);

    public static native long e(String path);

    public static native void e(List<String> sortedPaths, long[] result);

    public static native boolean n(PathIndex index);

    public static native void q();

    public static native void q(long[] counts);

    public static native void z();

    public static native void z(String path);


    /**
     * Receives a path together with a current and a total count.
     */
    public interface NativeProgressCallback {
        void onProgress(String path, long current, long total);
    }

}
