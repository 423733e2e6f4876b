/*
 * Compiles one pattern per path level, then walks down from the start folder. At each level it
 * lists only the names that level's pattern fully matches, and it collects the names matched at
 * the last level.
 */
package com.xiaomi.mecloud.core.cache;

import com.valvitia.util.INameFilter;
import com.xiaomi.util.FileScanner;
import com.xiaomi.util.IProgressCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Finds the files below a folder whose relative path matches a '/'-separated list of name
 * patterns, one regular expression a level (as CacheScanner.collectFiles does).
 */
public class FileFinder {
    /** The matches, or null when there are none. */
    public ArrayList<File> findFiles(File location, String regexPath, IProgressCtrl ctrl) {
        if (location == null || regexPath == null || regexPath.isEmpty()) {
            return null;
        }
        // split drops a trailing slash, while a leading slash makes an empty first pattern that
        // matches only an empty name, so nothing is found; for example "cache/img_[0-9]+" lists
        // entries named cache, then the img_ names inside them.
        String[] levels = regexPath.split("/");
        Pattern[] patterns = new Pattern[levels.length];
        try {
            for (int i = 0; i < levels.length; i++) {
                patterns[i] = Pattern.compile(levels[i]);
            }
        } catch (PatternSyntaxException e) {
            // a level that can't match leaves nothing to find
            return null;
        }
        ArrayList<File> result = new ArrayList<>();
        find(location, patterns, 0, ctrl, result);
        return result.isEmpty() ? null : result;
    }

    private void find(File dir, Pattern[] levels, int level, IProgressCtrl ctrl, ArrayList<File> result) {
        // Checked on entering each folder: a stop returns what was collected so far, or null if
        // nothing was.
        if (ctrl != null && ctrl.isStop()) {
            return;
        }
        FileScanner.NameList names = FileScanner.openNamesFiltered(dir.getPath(), new PatternFilter(levels[level]));
        if (names == null) {
            return;
        }
        try {
            for (int i = 0; i < names.size(); i++) {
                File file = new File(dir, names.get(i));
                // Intermediate levels recurse into each match; the last level adds the match
                // itself, file or folder.
                if (level + 1 < levels.length) {
                    find(file, levels, level + 1, ctrl, result);
                } else {
                    result.add(file);
                }
            }
        } finally {
            names.clear();
        }
    }

    private static class PatternFilter implements INameFilter {
        private final Pattern pattern;

        PatternFilter(Pattern pattern) {
            this.pattern = pattern;
        }

        @Override
        public boolean accept(String dir, String name, boolean isDir) {
            // matches() needs the whole name to match, so "tmp" does not accept "a.tmp"; the
            // folder and type arguments are ignored.
            return pattern.matcher(name).matches();
        }
    }
}
