/*
 * Applies a ConfigData set to the app's data files under one lock, as a lazily created singleton.
 * runUpdateNow works on the caller's thread and runUpdateAsync starts an UpdateThread; both first
 * store the config in the shared settings field, which runUpdate then reads. A run deletes legacy
 * files once per version tag and initializes CacheCleaner. It then walks each config section,
 * registers it with UpdateManager and copies in a newer file when the configured version is ahead.
 * It sets finished, which UpdateFiles.waitUntilUpdated polls.
 */
package com.fenmevex.security.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evnevo.cleaner.cache.CacheCleaner;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.xiaomi.settings.AppPreferences;

import java.io.File;
import java.util.Iterator;

public class DatabaseUpdater {

	/**
	 * Compared with the tag stored in preferences; changing it makes the next run delete the
	 * legacy files once and then store the new tag.
	 */
	private static final String CURRENT_VERSION_TAG = "3";

	private static DatabaseUpdater instance;
	/**
	 * Held for the whole of runUpdate, so a synchronous run and an asynchronous run cannot
	 * interleave their deletes and copies.
	 */
	private Object lock;
	/**
	 * runUpdate reads whichever config was stored last, even when that config arrived after the
	 * thread that runs it was started.
	 */
	private ConfigData settings;
	/**
	 * Reset to false when a run takes the lock and set true only after the section loop ends.
	 */
	private boolean finished;
	
	private DatabaseUpdater(){
		this.lock = new Object();
		this.settings=null;
		this.finished=false;
	}
	
	void runUpdate(){
		synchronized(lock){
			finished=false;
			Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
			AppPreferences preferences = AppPreferences.getInstance(context);
			
			if(!CURRENT_VERSION_TAG.equals(preferences.getVersionDeleteOlderDb())){
				clearOldDatabases(context);
				preferences.setVersionDeleteOlderDb(CURRENT_VERSION_TAG);
			}
			
			CacheCleaner.getInstance().init(settings, false);
			
			Iterator<String> iterator = settings.getSectionNames().iterator();
			ApplicationInfo appInfo;

			try{
				appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			}catch (PackageManager.NameNotFoundException e1){
				e1.printStackTrace();
				return;
			}
					
			// Built as the data directory plus the "path_data" value of the "data" section, each
			// with a trailing separator; for example "/data/data/pkg" and "db" give
			// "/data/data/pkg/db/".
			String dataDir = SecurityFileUtils.withTrailingSeparator(appInfo.dataDir);
			
			String data_path = dataDir;
			data_path += settings.getValue("data", "path_data");
			data_path = SecurityFileUtils.withTrailingSeparator(data_path);

			while(true){
				if(!iterator.hasNext()){
					break;
				}

				String key = iterator.next();
				// These two sections are not treated as file entries.
				if(key.equals("data") || key.equals("config")){
					continue;
				}
				
				UpdateManager.UpdateFileEntry update = new UpdateManager.UpdateFileEntry();
				update.load(settings, key);
				
				// Entries of type 3 are neither registered nor checked on disk.
				if(3 == update.type){
					continue;
				}
				
				// Registration comes before the version check, so entries whose files are already
				// current are still registered.
				UpdateManager.getInstance().register(key, update);
				
				String filePath = data_path;
				filePath += update.fileName;

				String version = settings.getValue(key, "version");
				String fileVersion = SecurityFileUtils.readVersion(update.type, filePath);
				
				// Replace the local file when the configured version is newer
				if(VersionUtils.compareVersion(version, fileVersion) > 0){
					UpdateManager.deleteFile(filePath);
					// The version is stored only when the copy from path_res succeeds and the type
					// is not 2; for example, a type 1 entry at "5" that copies successfully stores
					// "5" under its full file path.
					if(UpdateManager.updateFile(settings.getValue(key, "path_res"), filePath)
							&& 2 != update.type){
						XiaomiSecurityApplication application = XiaomiSecurityApplication.getInstance();
						AppPreferences.getInstance(application.getApplicationContext()).setFvValue(filePath, version);
					}
				}
			}

			finished=true;
		}
	}

	/**
	 * Blocks until the lock is free and the run ends; a null config is ignored and leaves settings
	 * unchanged.
	 */
	public void runUpdateNow(ConfigData configData){
		if(null == configData){
			return;
		}
		
		this.settings = configData;
		runUpdate();
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized DatabaseUpdater getInstance(){
		if(null == instance){
			instance = new DatabaseUpdater();
		}

		return instance;
	}
	
	public boolean isFinished(){
		return finished;
	}

	/**
	 * Returns at once, so callers use isFinished or UpdateFiles.waitUntilUpdated to know when the
	 * files are ready.
	 */
	public void runUpdateAsync(ConfigData configData){
		if(null == configData){
			return;
		}
		
		settings = configData;
		new UpdateThread(this).start();
	}

	// Deletes database files left behind by older versions
	private void clearOldDatabases(Context context) {
		// Only regular files with these names in the files directory are removed; missing names
		// and directories are skipped, and the result of delete is ignored.
		File filesDir = SecurityFileUtils.getFilesDirectory(context);
		if (filesDir != null && filesDir.exists() && filesDir.isDirectory()) {
			String[] oldDatabaseNames = new String[15];
			oldDatabaseNames[0] = "strings.db";
			oldDatabaseNames[1] = "clearpath3.edb";
			oldDatabaseNames[2] = "clearpath3.db";
			oldDatabaseNames[3] = "clearpath2.db";
			oldDatabaseNames[4] = "strings.db-journal";
			oldDatabaseNames[5] = "clearpath4.edb";
			oldDatabaseNames[6] = "strings2.db";
			oldDatabaseNames[7] = "strings2.db-journal";
			oldDatabaseNames[8] = "clearpath4_cache.edb";
			oldDatabaseNames[9] = "clearpath4_other.edb";
			oldDatabaseNames[10] = "clearpath4_softdetail.edb";
			oldDatabaseNames[11] = "clearpath5_softdetail.db";
			oldDatabaseNames[12] = "clearpath5_cache.db";
			oldDatabaseNames[13] = "strings2_softdetail.db";
			oldDatabaseNames[14] = "privacy_cache.db";
			
			for (int i = 0; i < 15; i++) {
				String name = oldDatabaseNames[i];
				File oldFile = new File(filesDir, name);
				if (oldFile.exists() && oldFile.isFile()) {
					oldFile.delete();
				}
			}
		}
	}
}
