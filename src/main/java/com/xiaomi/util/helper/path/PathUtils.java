package com.xiaomi.util.helper.path;

import com.fenmevex.security.update.StringUtils;

import java.io.File;

/**
 * Helpers for trailing path separators.
 */
public class PathUtils {

    /**
     * Append separator if path is not ended with separator.
     * @param path path
     * @return path.
     */
    public static String appendSeparator(String path) {
        // A null or empty path yields a lone separator, so the result always ends with the
        // separator.
        if (StringUtils.isEmpty(path)) {
            return File.separator;
        }

        // Append path separator if needed
        char lastChar = path.charAt(path.length() - 1);
        if (lastChar != File.separatorChar) {
            return path + File.separatorChar;
        }

        return path;
    }

    /**
     * Remove file separator at the end.
     *
     * @param path path
     * @return path
     */
    public static String removeTrailingSeparator(String path) {
        if (StringUtils.isEmpty(path)) {
            return path;
        }
        // a lone separator is kept as it is
        if (path.length() == 1) {
            return path;
        }

        // remove file separator at the end
        char lastChar = path.charAt(path.length() - 1);
        // Only one trailing separator is removed; "a//" becomes "a/".
        if (lastChar == File.separatorChar) {
            return path.substring(0, path.length() - 1);
        }

        return path;
    }
}
