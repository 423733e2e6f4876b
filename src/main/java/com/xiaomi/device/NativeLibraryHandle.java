package com.xiaomi.device;

import android.content.Context;

import com.miui.cleaner.Application;

import java.io.File;

/**
 * One load attempt of a native library from the app's data folder (files/lib&lt;name&gt;.so, where an
 * updated copy is placed), before the loaders fall back to System.loadLibrary for the bundled one.
 */
public class NativeLibraryHandle {
    private final String name;
    private File file;
    private long loadedStamp;
    private boolean loaded;

    public NativeLibraryHandle(String name) {
        this.name = name;
    }

    /** Loads the data-folder copy if there is one; false when there is none or it fails to load. */
    public boolean tryLoad() {
        Context context = Application.getContext();
        if (context == null || name == null) {
            return false;
        }
        File candidate = new File(context.getFilesDir(), System.mapLibraryName(name));
        if (!candidate.isFile()) {
            return false;
        }
        try {
            System.load(candidate.getAbsolutePath());
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
        file = candidate;
        loadedStamp = candidate.lastModified();
        loaded = true;
        return true;
    }

    public boolean loadBundled() {
        return tryLoad();
    }

    /** Whether the loaded copy is still the one in the data folder (no newer copy replaced it). */
    public boolean isUpToDate() {
        return loaded && file != null && file.isFile() && file.lastModified() == loadedStamp;
    }

    public boolean isLoaded() {
        return isUpToDate();
    }

    public String getLoadedName() {
        return file != null ? file.getName() : name;
    }

    public String getLibraryPath() {
        return file != null ? file.getAbsolutePath() : null;
    }

    /** Nothing is held open after a load; kept for the loaders' load/release pairing. */
    public void release() {
    }
}
