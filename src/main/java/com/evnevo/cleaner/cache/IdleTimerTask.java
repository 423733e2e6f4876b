package com.evnevo.cleaner.cache;

import java.util.TimerTask;

class IdleTimerTask extends TimerTask {
	final BaseCache owner;
	IdleTimerTask(BaseCache owner) {
		this.owner = owner;
	}


	/**
	 * Lowers the shared count under its lock and closes the cache only when it reaches exactly zero.
	 */
	public void run() {
		synchronized (BaseCache.lock) {
			BaseCache.refCount--;
			if (BaseCache.refCount == 0) {
				owner.closeCache();
			}
		}
	}	
}
