/*
 * Logging for the zip update path: when StartupState.enabled is set, messages go to the Android
 * error log under the tag ZipLog and to the UpdateLogger file.
 */
package com.fenmevex.security.update.zip.extract;

import android.util.Log;

import com.fenmevex.security.update.UpdateLogger;
import com.fenmevex.security.util.StartupState;

public class ZipLog {
	private static ZipLog instance = null;

	/**
	 * Created on first use; unlike the other singletons in this package, this method is not
	 * synchronized.
	 */
	public static ZipLog getInstance() {
		if (instance == null) {
			instance = new ZipLog();
		}

		return instance;
	}
	
	private ZipLog() {
	}

	public void logAll(String str){
		if(!StartupState.enabled)
			return;
		logToConsole(str);
		UpdateLogger.getInstance().writeToFile(str);
	}

	public void logToConsole(String str){
		if(!StartupState.enabled)
			return;
		Log.e("ZipLog", str);
		UpdateLogger.getInstance().writeToFile(str);
	}
}
