/*
 * Turns tagged messages into log lines and hands them to a java.util.logging Logger held by one
 * lazily created instance. The static helpers debug, debugLog, info and upload each add a marker
 * after the tag and call write on that instance. write passes the line on only while external
 * storage is mounted and a Logger is set, and LogFormatter prints each record after a timestamp.
 */
package com.xiaomi.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class AppLogger {
    public static final int LEVEL_DEBUG = 3;
    public static final int MAX_LOG_SIZE = 512000;
    public static SimpleDateFormat DATE_FORMAT;
    private static AppLogger instance;
    Logger logger;
    boolean enabled;

    static {
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        AppLogger.instance = null;
    }

    private AppLogger() {

        this.logger = null;
        this.enabled = false;
    }

    public static synchronized AppLogger getInstance() {
        if (AppLogger.instance == null) {
            AppLogger.instance = new AppLogger();
        }
        return AppLogger.instance;
    }

    public static void debug(String tag, String msg) {
        // For tag "Net" and msg "up" this writes "[Net][D]/ up"; debugLog writes the same text,
        // info leaves out the marker and upload uses [U].
        AppLogger.getInstance().write(String.format("[%s][D]/ %s", tag, msg));
    }

    public static void debugLog(String tag, String msg) {
        AppLogger.getInstance().write(String.format("[%s][D]/ %s", tag, msg));
    }

    public static void info(String tag, String msg) {
        AppLogger.getInstance().write(String.format("[%s]/ %s", tag, msg));
    }

    public static void upload(String tag, String msg) {
        AppLogger.getInstance().write(String.format("[%s][U]/ %s", tag, msg));
    }

    public void write(String message) {
        String state = Environment.getExternalStorageState();
        // Any storage state other than "mounted", such as removed or shared, drops the message.
        if (!state.equals("mounted")) {
            return;
        }
        try {
            Logger logger = this.logger;
            if (logger != null) {
                logger.info(message);
            }
        } catch (Exception e) {
        }
    }

    public static class LogFormatter extends SimpleFormatter {
        @Override
        public synchronized String format(LogRecord record) {
            String dateString = DATE_FORMAT.format(record.getMillis());
            return String.format("%s : %s\n", dateString, record.getMessage());
        }
    }
}
