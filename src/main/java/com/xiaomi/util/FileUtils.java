/*
 * Wraps File.getCanonicalFile with one retry.
 */
package com.xiaomi.util;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class FileUtils {
    public FileUtils() {
        super();
    }

    /**
     * Tries getCanonicalFile() a second time only when the first call throws
     * NoSuchElementException.
     */
    public static File canonicalize(File file) throws IOException {
        // An IOException from either call goes to the caller; a NoSuchElementException from the
        // second call is not caught.
        try {
            return file.getCanonicalFile();
        } catch (NoSuchElementException e) {
            return file.getCanonicalFile();
        }
    }
}
