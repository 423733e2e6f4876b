package com.evnevo.cleaner.cache;

import java.util.TimerTask;

class IdleTimerTask extends TimerTask {
	final IdleTracker owner;
	IdleTimerTask(IdleTracker owner) {
		this.owner = owner;
	}


	/**
	 * Lowers the shared count under its lock and calls onIdle only when it reaches exactly zero.
	 */
	public void run() {
		synchronized (IdleTracker.lock) {
			IdleTracker.count--;
			if (IdleTracker.count == 0) {
				owner.onIdle();
			}
		}
	}	
}
