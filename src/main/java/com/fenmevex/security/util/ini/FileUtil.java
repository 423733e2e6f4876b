/*
 * Reads a text file into one string and writes a string over a file; both print errors instead of
 * throwing, and a failed read returns null.
 */
package com.fenmevex.security.util.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

public class FileUtil {

    public static String readFile(String path) {
        // 获取配置文件内容，取出，出错就返回空
        try {
            StringBuffer sb = new StringBuffer();
            BufferedReader in = new BufferedReader(new FileReader(path));    
            File file = new File(path);
            if (file.exists() == false) {
                in.close();
                return null;
            }
            // Every line, the last included, is re-terminated with "\r\n", the separator IniFile
            // and IniSection split on, whatever line ending the file used.
            while (in.ready()) {
                String line = in.readLine();
                sb.append(line + "\r\n");
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeFile(String path, String content) {
        try {
            File file = new File(path);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(path);
            // The text goes through the PrintWriter in the platform default charset and reaches
            // the file when the writer is closed.
            PrintWriter pw = new PrintWriter(new File(path));
            pw.write(content);
            fos.close();
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
}
