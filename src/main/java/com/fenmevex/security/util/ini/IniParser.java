/*
 * Scans a section's text line by line, keeping each line containing "=" as a trimmed whole and the
 * text after "#" on any line; IniSection uses it for getKeys and getRawValue. getValue maps the
 * i-th assignment line, as full text, to the i-th comment by position: for "#port\r\nport = 80",
 * getValue("port = 80") returns "port".
 */
package com.fenmevex.security.util.ini;

import java.util.ArrayList;
import java.util.HashMap;

class IniParser {
    ArrayList<String> assignmentLines = new ArrayList<String>();
    private final String commentPrefix = "#";
    protected HashMap valuesByKey = new HashMap();
    ArrayList keyOrder = new ArrayList();
    ArrayList keys = new ArrayList();
    ArrayList comments = new ArrayList();
    private String[] lines;
    
    public IniParser(String content) {
        parse(content);
    }
    
    protected void parse(String content) {
        if (content == null) {
            return;
        }
        lines = content.split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            parseLine(lines[i]);
        }
    }
    
    protected String getValue(String key) {
        // The map is refilled on every call, and pairing stops at the shorter of the two lists.
        for (int i = 0; i < comments.size() && i < keys.size(); i++) {
            valuesByKey.put(keys.get(i), comments.get(i));
        }
        if (key != null) {

            Object obj = valuesByKey.get(key);
            if (obj != null) {
                return (obj.toString().trim());
            }
            return null;
        }
        return null;

    }

    protected void parseLine(String str) {
        String sK = str.trim();

        if (sK.indexOf('#') != -1) {
            // Only the text between the first and second "#" is kept: "a # b # c" gives "b".
            String[] split = sK.split("#");
            String comment = "";
            if (split.length > 1) {
                // A line ending in "#" splits into one part and keeps an empty comment.
                comment = split[1].trim();
            }
            comments.add(comment);
        }

        if (sK.indexOf('=') != -1) {
            sK = sK.trim();
            assignmentLines.add(sK);
            keys.add(sK);
        }
    }

    protected ArrayList getAssignments() {
        // Returns null, not an empty list, when no line holds "=".
        if (assignmentLines.size() == 0) {
            return null;
        }
        return assignmentLines;

    }
}
