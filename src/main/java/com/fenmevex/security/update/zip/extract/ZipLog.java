package com.fenmevex.security.update.zip.extract;

import android.os.Environment;
import android.util.Log;

import com.fenmevex.security.util.StartupState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ZipLog {
	private static ZipLog instance = null;

	public static ZipLog getInstance() {
		if (instance == null) {
			instance = new ZipLog();
		}

		return instance;
	}
	
	long sessionId=0;

	private ZipLog() {
		sessionId = StartupState.startTimeSeconds;
	}

	private void writeToFile(String str) {
		if(!StartupState.enabled)
			return;

		str += "\r\n";

		String lFullLogPath = Environment.getExternalStorageDirectory()
				+ "/auto_up_"+sessionId+".txt";

		File file = new File(lFullLogPath);

		OutputStream os = null;

		try {
			os = new FileOutputStream(file, true);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		if (os == null) {
			return;
		}

		try {
			os.write(str.getBytes());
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
	
	public void logAll(String str){
		if(!StartupState.enabled)
			return;
		logToConsole(str);
		writeToFile(str);
	}

	public void logToConsole(String str){
		if(!StartupState.enabled)
			return;
		Log.e("ZipLog", str);
		writeToFile(str);
	}
}
