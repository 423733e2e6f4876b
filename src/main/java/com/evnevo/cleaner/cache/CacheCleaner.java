/*
 * Keeps one shared cleaner that takes a parsed ConfigData and brings bundled data files up to
 * date. For each config section other than data and config whose entry type is 3, checkVersions
 * registers the entry with UpdateManager and compares the configured version with the one read
 * from the installed file. When the configured one is newer, it deletes the file and extracts the
 * resource named by path_res in its place. The finished flag is false during a pass and true only
 * after the loop completes. startCleanup instead runs a CleanupThread with the application
 * context.
 */
package com.evnevo.cleaner.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.ConfigData;
import com.fenmevex.security.update.SecurityFileUtils;
import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.UpdateManager.UpdateFileEntry;
import com.fenmevex.security.update.VersionUtils;

import java.util.Iterator;

public class CacheCleaner {
	ConfigData config = null;
	private boolean finished = false;

	private CacheCleaner() {
	}

	private static CacheCleaner instance;

	private static final String VERSION_FILE = "version.ini";
	private static final String ENCODING = "utf-8";

	public void startCleanup() {
		Context ctx = XiaomiSecurityApplication.getInstance().getApplicationContext();
		if (ctx == null) {
			return;
		}

		new CleanupThread(this,ctx).start();
	}

	public static synchronized CacheCleaner getInstance() {
		if (instance == null) {
			instance = new CacheCleaner();
		}
		return instance;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * A null config is ignored and leaves any earlier one in place; otherwise the check runs on a
	 * VersionCheckThread or on the calling thread.
	 */
	public void init(ConfigData config, boolean runOnNewThread) {
		if (null == config) {
			return;
		}
		this.config = config;

		if (runOnNewThread) {
			new VersionCheckThread(this).start();
		} else {
			checkVersions();
		}
	}

	final void checkVersions() {
		finished = false;

		Iterator<String> it = config.getKeys().iterator();

		Context ctx = XiaomiSecurityApplication.getInstance().getApplicationContext();
		ApplicationInfo context = null;
		try {
			context = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// Files live under the app data directory plus the data section's path_data, each part
		// ending in a separator.
		String basePath = SecurityFileUtils
				.withTrailingSeparator(SecurityFileUtils
						.withTrailingSeparator(context.dataDir)
						+ config.getString("data", "path_data"));

		while (it.hasNext()) {
			String key = it.next();
			if (key.equals("data") || key.equals("config")) {
				continue;
			}

			UpdateFileEntry entry = new UpdateFileEntry();
			entry.load(config, key);

			if (3 != entry.type)
				continue;
			UpdateManager.getInstance().register(key, entry);


			String udpateVersion = config.getString(key, "version");
			String version = SecurityFileUtils.readVersion(entry.type,
					basePath + entry.fileName);

			int compareRet = VersionUtils.compareVersion(udpateVersion, version);

			if (0 < compareRet) {

				UpdateManager
						.deleteFile(basePath + entry.fileName);
				UpdateManager.extractResource(config.getString(key, "path_res"),
						basePath + entry.fileName);
			}

		}

		finished = true;
	}


}
