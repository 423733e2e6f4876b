/*
 * Loads native libraries through NativeLibraryHandle first and falls back to System.loadLibrary,
 * tracking four independent slots: a main library, an extension library, and a first and a second
 * library. Each slot has a done flag and a handle, and a later call reloads when the flag is false
 * or when a kept handle reports that it is no longer up to date. A handle is kept after release
 * only when it did the loading (or, for the first and second slots, when loading failed), so a
 * slot loaded by System.loadLibrary is not reloaded. The main and extension slots also record a
 * loaded name, but only for one fixed name each.
 */
package com.xiaomi.nativeloader;

import com.xiaomi.device.NativeLibraryHandle;

public class LibraryLoader {
    /**
     * Reset to false before each attempt, so an error thrown by System.loadLibrary leaves it false
     * and the next call tries again.
     */
    private boolean libBusy = false;
    /**
     * Non-null between calls only when the handle itself did the load; its isUpToDate result then
     * decides whether loadLibrary reloads.
     */
    private NativeLibraryHandle libLoader = null;
    /**
     * Set only when the requested name equals the fixed main library name; other names load but
     * leave it unchanged.
     */
    private String loadedLibName = null;
    private boolean extBusy = false;
    private NativeLibraryHandle extLoader = null;
    private String loadedExtName = null;
    private NativeLibraryHandle firstLoader = null;
    /**
     * Volatile, so isFirstLoaded callers on other threads see the latest write; loadFirstLibrary
     * itself takes no lock.
     */
    private volatile boolean firstLoaded = false;
    private NativeLibraryHandle secondLoader = null;
    private volatile boolean secondLoaded = false;


    private LibraryLoader() {
    }

    private static LibraryLoader instance;

    public static LibraryLoader getInstance() {
        if (null == instance) {
            synchronized (LibraryLoader.class) {
                if (null == instance) {
                    instance = new LibraryLoader();
                }
            }
        }
        return instance;
    }

    public boolean isFirstLoaded() {
        return this.firstLoaded;
    }

    public boolean isSecondLoaded() {
        return this.secondLoaded;
    }

    /**
     * Returns the recorded extension name, which may come from an earlier call, or null when no
     * call has loaded the fixed extension name.
     */
    public String loadExtLibrary(String name) {
        // Reload only when nothing was loaded yet or the handle is no longer up to date
        if (!this.extBusy || (this.extLoader != null && !this.extLoader.isUpToDate())) {
            boolean loadedByHandle = false;
            this.extBusy = false;
            this.extLoader = new NativeLibraryHandle(name);
            if (!this.extLoader.tryLoad()) {
                // Errors from System.loadLibrary propagate out of the method; extBusy was already
                // set false, so the slot counts as not loaded.
                System.loadLibrary(name);
                if ("ixiaomifileuext".equals(name)) {
                    this.loadedExtName = name;
                }
            } else {
                loadedByHandle = true;
            }
            if (loadedByHandle && "ixiaomifileuext".equals(name)) {
                // When the handle did the loading, the name it reports is recorded instead of the
                // requested one.
                this.loadedExtName = this.extLoader.getLoadedName();
            }
            this.extBusy = true;
            // Every new handle is released here; because a handle is kept only when it loaded the
            // library, a System.loadLibrary load has no handle for the up-to-date check and is not
            // retried.
            this.extLoader.release();
            if (!loadedByHandle) {
                this.extLoader = null;
            }
        }
        return this.loadedExtName;
    }

    public String loadLibrary(String name) {
        // Reload only when nothing was loaded yet or the handle is no longer up to date
        if (!this.libBusy || (this.libLoader != null && !this.libLoader.isUpToDate())) {
            boolean loadedByHandle = false;
            this.libBusy = false;
            this.libLoader = new NativeLibraryHandle(name);
            if (!this.libLoader.tryLoad()) {
                System.loadLibrary(name);
                if ("ixiaomifileu".equals(name)) {
                    this.loadedLibName = name;
                }
            } else {
                loadedByHandle = true;
            }
            if (loadedByHandle && "ixiaomifileu".equals(name)) {
                this.loadedLibName = this.libLoader.getLoadedName();
            }
            this.libBusy = true;
            this.libLoader.release();
            if (!loadedByHandle) {
                this.libLoader = null;
            }
        }
        return this.loadedLibName;
    }

    public void loadFirstLibrary(String name) {
        if (!this.firstLoaded || (this.firstLoader != null && !this.firstLoader.isUpToDate())) {
            boolean keepHandle = false;
            this.firstLoaded = false;
            this.firstLoader = new NativeLibraryHandle(name);
            try {
                // A false result from tryLoad hands the work to the system loader; success on
                // either path sets firstLoaded.
                if (!this.firstLoader.tryLoad()) {
                    System.loadLibrary(name);
                } else {
                    keepHandle = true;
                }
                this.firstLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                // the handle is kept after a failed load
                keepHandle = true;
            }
            // This is not reached when tryLoad or loadLibrary throws anything other than
            // UnsatisfiedLinkError.
            this.firstLoader.release();
            if (!keepHandle) {
                this.firstLoader = null;
            }
        }
    }

    public void loadSecondLibrary(String name) {
        if (!this.secondLoaded || (this.secondLoader != null && !this.secondLoader.isUpToDate())) {
            boolean keepHandle = false;
            this.secondLoaded = false;
            this.secondLoader = new NativeLibraryHandle(name);
            try {
                if (!this.secondLoader.tryLoad()) {
                    System.loadLibrary(name);
                } else {
                    keepHandle = true;
                }
                this.secondLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                // the handle is kept after a failed load
                keepHandle = true;
            }
            this.secondLoader.release();
            if (!keepHandle) {
                this.secondLoader = null;
            }
        }
    }

}
