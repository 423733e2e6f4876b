/*
 * Loads a UTF-8 file of key=value lines into a map once, in the constructor, and serves lookups
 * from that map afterwards. Any read failure is swallowed, leaving the map empty or partly filled.
 */
package com.fenmevex.security.update;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Minimal helper for key=value property files.
 */
public class PropertyFile {
    private Map properties = new HashMap();

    public PropertyFile(File file) {
        FileInputStream inputStream = null;
        ByteArrayInputStream sbs = null;
        BufferedReader br = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            sbs = new ByteArrayInputStream(buffer, 0, buffer.length);
            String line = null;
            br = new BufferedReader(new InputStreamReader(sbs, "utf-8"));
            while (null != (line = br.readLine())) {
                // Splits at the first '=' only, so "a=b=c" gives key "a" and value "b=c". Keys and
                // values are not trimmed.
                String[] result = line.split("=", 2);
                // Lines without any '=' are skipped.
                if (result.length < 2) {
                    continue;
                }
                // A repeated key keeps the value from its last line.
                properties.put(result[0], result[1]);
            }

        } catch (Exception e) {
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
                if (null != sbs) {
                    sbs.close();
                    sbs = null;
                }
                if (null != br) {
                    br.close();
                    br = null;
                }
            } catch (Exception e) {

            }
        }
    }

    public String getProperty(String key) {
        // Returns null for a key that was never read.
        return (String) properties.get(key);
    }
}
