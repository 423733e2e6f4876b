/*
 * Singleton BaseCache for the database at SecurityFileUtils.getClearPathDbPath(); the path is read
 * once, on the first synchronized getInstance call.
 */
package com.evnevo.cleaner.cache;

import com.fenmevex.security.update.SecurityFileUtils;

public class SecondaryCache  extends BaseCache{
	
	 // 单一实例
	private static SecondaryCache instance = null;

	protected SecondaryCache(String cacheName) {
		super(cacheName);
	}

	 // 获得实例
	public static synchronized SecondaryCache getInstance() {
		if (instance == null) {
			instance = new SecondaryCache(SecurityFileUtils.getClearPathDbPath());

		}
		return instance;
	}

}
