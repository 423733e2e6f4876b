/*
 * Keeps one library name and answers the loader's questions with fixed results: tryLoad forwards
 * to loadBundled and always gets false, isUpToDate forwards to isLoaded and always gets true, and
 * getLoadedName forwards to getLibraryPath, which returns the name as passed in.
 */
package com.xiaomi.device;

/**
 * Stand-in for the loader of a native library shipped as a bundled copy beside the app's own
 * libraries: this build bundles none, so no bundled copy ever loads and callers fall back to
 * System.loadLibrary.
 */
public class NativeLibraryHandle {
    private final String name;

    public NativeLibraryHandle(String name) {
        this.name = name;
    }

    /** Loads the bundled copy; false, as there is none. */
    public boolean loadBundled() {
        return false;
    }

    public boolean tryLoad() {
        return loadBundled();
    }

    /** Whether the bundled copy this handle loaded is still the current one. */
    public boolean isLoaded() {
        return true;
    }

    public boolean isUpToDate() {
        return isLoaded();
    }

    /** The loaded library: here its plain name. */
    public String getLibraryPath() {
        return name;
    }

    public String getLoadedName() {
        return getLibraryPath();
    }

    /**
     * Nothing is held, so there is nothing to free.
     */
    public void release() {
    }
}
