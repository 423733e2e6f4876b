/*
 * Static file helper whose one method resolves a file's canonical form, absorbing at most one
 * NoSuchElementException.
 */
package com.valvitia.junk.util;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class FileUtils {

    /**
     * Returns the canonical version of {@code file}, retrying once if
     * {@link File#getCanonicalFile()} throws {@link NoSuchElementException}.
     */
    public static File canonicalize(File file) throws IOException {
        try {
            // An IOException here leaves at once; only a NoSuchElementException falls through to
            // the second, identical attempt.
            return file.getCanonicalFile();
        } catch (NoSuchElementException e) {
            // retry once
        }
        // A second NoSuchElementException, or any IOException, propagates to the caller.
        return file.getCanonicalFile();
    }
}
