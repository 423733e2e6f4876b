/*
 * Deletes the installed data file of each type 3 config entry, on its own thread. It uses the
 * cleaner's config when one was set, otherwise it parses version.ini from the app assets as UTF-8.
 * The base path is the app data directory plus the data section's path_data. Each file is removed
 * first through UpdateManager.deleteFile and then directly through File.delete. Any exception ends
 * the run without a report.
 */
package com.evnevo.cleaner.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.fenmevex.security.update.ConfigData;
import com.fenmevex.security.update.SecurityFileUtils;
import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.UpdateManager.UpdateFileEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

class CleanupThread extends Thread {
	final CacheCleaner manager;
	final Context context;

	CleanupThread(CacheCleaner manager , Context context) {
		this.manager = manager;
		this.context = context;
	}

	/**
	 * Missing package info also ends the run before any file is touched.
	 */
	public void run() {
		try {
			ApplicationInfo appInfo = null;
			try {
				appInfo = context.getPackageManager()
						.getApplicationInfo(
								context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}
			if (null == appInfo)
				return;

			// The config parsed here is local to this run and never stored in manager.config.
			ConfigData config = manager.config;
			// Both streams are closed and nulled on every path below: after a failed parse, after
			// a successful one, in each catch, and again in finally, which skips a stream already
			// nulled.
			if (null == config) {
				AssetManager assetManager = context.getAssets();
				config = new ConfigData();
				InputStream inStream = null;
				InputStreamReader isr = null;
				try {
					inStream = assetManager.open("version.ini");
					isr = new InputStreamReader(inStream, "utf-8");
					// A false result ends the run before any file is touched.
					boolean ret = config.parse(isr);
					if (false == ret) {

						try {
							isr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						isr = null;
						if (null != inStream) {
							try {
								inStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							inStream = null;
						}

						return;
					}

					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					isr = null;
					if (null != inStream) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						inStream = null;
					}

				} catch (UnsupportedEncodingException e) {
					// A read or encoding error is only logged; execution goes on past this block
					// with the new, unparsed or partly parsed ConfigData.
					e.printStackTrace();
					if (null != isr) {
						try {
							isr.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						isr = null;
					}
					if (null != inStream) {
						try {
							inStream.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						inStream = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (null != isr) {
						try {
							isr.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						isr = null;
					}
					if (null != inStream) {
						try {
							inStream.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						inStream = null;
					}
				} finally {
					if (null != isr) {
						try {
							isr.close();
							isr = null;
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (null != inStream) {
						try {
							inStream.close();
							inStream = null;
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}

			} else {
				config = manager.config;
			}

			// If the config could not be loaded this throws, and the outer catch ends the run
			// silently.
			String basePath = SecurityFileUtils
					.withTrailingSeparator(SecurityFileUtils
							.withTrailingSeparator(appInfo.dataDir)
							+ config.getString("data", "path_data"));

			// The data and config sections are skipped; every other section is loaded as an
			// UpdateFileEntry, and only type 3 entries are removed.
			Iterator<String> it = config.getKeys().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (key.equals("data") || key.equals("config")) {
					continue;
				}

				UpdateFileEntry entry = new UpdateFileEntry();
				entry.load(config, key);

				if (3 != entry.type)
					continue;

				// 删除该文件
				UpdateManager.deleteFile(basePath + entry.fileName);
				// The file is then deleted again directly; File.delete returns false rather than
				// throwing when the file is already gone.
				File oldFile = new File(basePath + entry.fileName);
				oldFile.delete();
			}
		} catch (Exception e) {
		}
	}
}
