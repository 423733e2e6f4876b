/*
 * Debug logging gated on StartupState.enabled. Each log method writes to logcat under its own tag.
 * All of them except logUpdate also append the message to a text file on external storage named by
 * the startup time, so one file gathers a whole session.
 */
package com.fenmevex.security.update;

import android.os.Environment;
import android.util.Log;

import com.fenmevex.security.util.StartupState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UpdateLogger {

	private static UpdateLogger instance;
	/**
	 * Taken from StartupState.startTimeSeconds at creation, so every line from this process goes
	 * to the same auto_up_<seconds>.txt.
	 */
	long sessionId;

	private UpdateLogger() {
		sessionId = StartupState.startTimeSeconds;
	}

	public static UpdateLogger getInstance() {
		if (instance == null) {
			instance = new UpdateLogger();
		}
		return instance;
	}

	/**
	 * Appends the line to this startup's auto_up file; NetLog and ZipLog write there too.
	 */
	public void writeToFile(String message) {
		if (!StartupState.enabled) {
			return;
		}

		// A CRLF ends each line, so "start" is written as "start\r\n". The file is opened in
		// append mode and closed on every call.
		String line = message + "\r\n";

		String file = Environment.getExternalStorageDirectory() + "/auto_up_" + sessionId + ".txt";
		File logFile = new File(file);
		OutputStream os;
		try {
			os = new FileOutputStream(logFile, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		try {
			os.write(line.getBytes());
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void logApkUpdate(String message) {

		if (!StartupState.enabled) {
			return;
		}

		Log.e("update_apk", message);
		writeToFile(message);
	}

	public void logDbUpdate(String message) {

		if (!StartupState.enabled) {
			return;
		}

		Log.e("update_db", message);
		writeToFile(message);
	}

	/**
	 * Writes to logcat only, under the update_apk tag; unlike logApkUpdate, it writes nothing to
	 * the file.
	 */
	public void logUpdate(String message) {
		if (!StartupState.enabled) {
			return;
		}
		Log.e("update_apk", message);
	}

	public void logDebug(String message) {
		if (!StartupState.enabled) {
			return;
		}
		Log.e("trickylog", message);
		writeToFile(message);
	}
}
