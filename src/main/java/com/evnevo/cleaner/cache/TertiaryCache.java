/*
 * Singleton BaseCache for the database at SecurityFileUtils.getPathCleaneDbPath(); the path is
 * read once, on the first synchronized getInstance call.
 */
package com.evnevo.cleaner.cache;

import com.fenmevex.security.update.SecurityFileUtils;

public class TertiaryCache extends BaseCache {

	// 单一实例
	private static TertiaryCache instance = null;

	protected TertiaryCache(String cacheName) {
		super(cacheName);
	}

	// 获得实例
	public static synchronized TertiaryCache getInstance() {
		if (instance == null) {
			instance = new TertiaryCache(SecurityFileUtils.getPathCleaneDbPath());

		}
		return instance;
	}
}
