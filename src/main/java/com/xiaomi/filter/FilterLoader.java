/*
 * Builds the PackageKey rules from a tab-separated file in the app's files folder, returning an
 * empty list whenever the context or the file is missing, so callers always get a list they can
 * iterate.
 */
package com.xiaomi.filter;

import android.content.Context;

import com.miui.cleaner.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the filter list (files/filter_list): one rule a line, "namespace&lt;tab&gt;key", each a rule
 * id that the scans must leave out. No list means no filters.
 */
class FilterLoader {
    static final String FILE_NAME = "filter_list";

    static List<PackageKey> loadFilters() {
        List<PackageKey> rules = new ArrayList<>();
        Context context = Application.getContext();
        if (context == null) {
            return rules;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.isFile()) {
            return rules;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty fields, so "a" followed by a tab yields one part and
                // "a", "b", "c" joined by tabs yields three; only lines with exactly two parts
                // become rules, and an empty line is skipped as one part.
                String[] parts = line.split("\t");
                if (parts.length == 2) {
                    rules.add(new PackageKey(parts[0], parts[1]));
                }
            }
        } catch (IOException e) {
            // A read error keeps the rules read before it rather than discarding them.
            e.printStackTrace();
        }
        return rules;
    }
}
