/*
 * Parses INI text into section maps of key to value, held in LinkedHashMaps so that iteration
 * follows the order of first appearance. Every load overload ends in parse, which replaces the
 * previous contents. Byte and file sources are read as UTF-8. Lookups give null for a missing
 * section or key, and toString writes the data back in INI form.
 */
package com.fenmevex.security.update;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An INI file kept in its order: "[section]" lines open a section, "key=value" lines fill it,
 * empty lines and lines starting with ';' or '#' are skipped. Read as UTF-8.
 */
public class ConfigData {
    /**
     * A repeated section name adds to the first section's map. A repeated key keeps its first
     * position but takes the last value, because LinkedHashMap keeps insertion order when a key is
     * overwritten.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, String>> sections =
            new LinkedHashMap<String, LinkedHashMap<String, String>>();

    public ConfigData() {
    }

    /** Returns false when the text holds no section. */
    public boolean parse(Reader reader) {
        // Cleared first so that a reload drops the old data even when the new text is empty.
        sections.clear();
        try {
            BufferedReader in = new BufferedReader(reader);
            LinkedHashMap<String, String> current = null;
            String line;
            while ((line = in.readLine()) != null) {
                // Trimming lets indented headers, keys and comment markers be recognised.
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#') {
                    continue;
                }
                // A header needs both brackets, so a line like "[name" is treated as a key line.
                if (line.charAt(0) == '[' && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    current = sections.get(name);
                    if (current == null) {
                        current = new LinkedHashMap<String, String>();
                        sections.put(name, current);
                    }
                    continue;
                }
                // eq > 0 needs a non-empty key before the first '=', and the value keeps any later
                // '=': "a=b=c" gives key a with value b=c. Lines before any header, and lines with
                // no '=', are dropped.
                int eq = line.indexOf('=');
                if (current != null && eq > 0) {
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            // A read error discards sections already parsed, so a failed load leaves the object
            // empty.
            sections.clear();
            return false;
        }
        // A header with no keys still counts: text holding only "[version]" returns true.
        return !sections.isEmpty();
    }

    public boolean load(Reader reader) {
        return parse(reader);
    }

    public boolean load(byte[] data) {
        // A null array returns false without clearing the previous contents, unlike a failed
        // parse. An unsupported encoding is an IOException, so it is caught here.
        if (data == null) {
            return false;
        }
        try {
            return parse(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This overload opens and closes its own reader. load(Reader) leaves closing to the caller,
     * because parse never closes the reader.
     */
    public boolean load(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            return parse(reader);
        } catch (IOException e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public boolean loadFile(File file) {
        return load(file);
    }

    public String getValue(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }

    public String getString(String section, String key) {
        return getValue(section, key);
    }

    /** The section names, in file order. */
    public Collection<String> getSectionNames() {
        // This is the map's live key view, not a copy, so a later parse changes what it shows.
        return sections.keySet();
    }

    public Collection<String> getSections() {
        return getSectionNames();
    }

    /**
     * With no argument, this returns the section names, the same as getSectionNames.
     */
    public Collection<String> getKeys() {
        return getSectionNames();
    }

    /** The key names of one section, in file order; null when there is no such section. */
    public Collection<String> getKeys(String section) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.keySet();
    }

    public Collection<String> getValues(String section) {
        // Returns the key names of the section, not its values.
        return getKeys(section);
    }

    /** True when both files hold the same [version] section. */
    public boolean isSameVersion(ConfigData other) {
        if (other == null) {
            return false;
        }
        // Map.equals compares the entries and ignores their order. If this object has no [version]
        // section the result is false, even when the other object also lacks one.
        Map<String, String> mine = sections.get("version");
        return mine != null && mine.equals(other.sections.get("version"));
    }

    @Override
    public String toString() {
        // Comments and blank lines are not kept. A section version holding data=3 prints as
        // "[version]\ndata=3\n", with no blank line between sections.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet()) {
            sb.append('[').append(section.getKey()).append("]\n");
            for (Map.Entry<String, String> value : section.getValue().entrySet()) {
                sb.append(value.getKey()).append('=').append(value.getValue()).append('\n');
            }
        }
        return sb.toString();
    }
}
