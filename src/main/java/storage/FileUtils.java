/*
 * Two static helpers on java.io.File. delete hands removal to SecurityFileUtils.deleteRecursively
 * and then judges success by whether the file still exists. setWorldReadable grants read
 * permission to every user.
 */
package storage;

import com.fenmevex.security.update.SecurityFileUtils;

import java.io.File;

/**
 * File helpers of the crash recorder.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes a file, or a folder with everything in it; true when nothing is left. */
    public static boolean delete(File file) {
        // A null or already missing file counts as deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        SecurityFileUtils.deleteRecursively(file);
        return !file.exists();
    }

    /** Lets other apps read (and, for a folder, enter) the file. */
    public static boolean setWorldReadable(File file) {
        boolean readable = file.setReadable(true, false);
        // A folder also needs the execute bit before others can open its entries, and both calls
        // must succeed for the result to be true.
        return file.isDirectory() ? readable && file.setExecutable(true, false) : readable;
    }
}
