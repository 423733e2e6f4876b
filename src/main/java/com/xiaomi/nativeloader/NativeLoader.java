/*
 * Loads the main native library at most once per process through LibraryLoader, using a volatile
 * flag plus a lock so that concurrent callers wait and then see the result.
 */
package com.xiaomi.nativeloader;

public class NativeLoader {
    private static Object lock = new Object();
    private static volatile boolean loaded = false;

    public static boolean loadNativeLibrary(boolean outer) {
        if (loaded) {
            return true;
        }
        boolean success = true;
        synchronized (lock) {
            if (loaded) {
                return true;
            }
            // Any Exception or Error reports false and leaves loaded false, so a later call
            // retries.
            try {
                LibraryLoader.getInstance().loadLibrary("ixiaomifileu");
            } catch (Exception e) {
                success = false;
            } catch (Error e) {
                success = false;
            }
            loaded = success;
            return success;
        }
    }

    public static final String LIB_NAME = "ixiaomifileu";
    public static final String LIB_EXT_NAME = "ixiaomifileuext";
}
