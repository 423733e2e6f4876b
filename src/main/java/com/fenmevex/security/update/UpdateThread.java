/*
 * Thread that calls its owner's runUpdate once when started.
 */
package com.fenmevex.security.update;

class UpdateThread extends Thread {

	final DatabaseUpdater owner;
	
	UpdateThread(DatabaseUpdater owner) {
		this.owner = owner;
	}

	@Override
	public void run(){
		owner.runUpdate();
	}
}
