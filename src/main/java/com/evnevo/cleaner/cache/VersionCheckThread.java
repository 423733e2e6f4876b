/*
 * Runs the cleaner's checkVersions on a separate thread, so init returns at once.
 */
package com.evnevo.cleaner.cache;

class VersionCheckThread extends Thread {
	final CacheCleaner manager;
	VersionCheckThread(CacheCleaner manager) {
		this.manager = manager;
	}
	
	public void run() {
		manager.checkVersions();
	}
}
