/*
 * Gives the worker pool an IProgressCtrl view of its ApkScanTask; isStop forwards to the task's
 * stop controller, and the checker holds no stop state of its own.
 */
package com.valvitia.junk.scan;

import com.xiaomi.util.IProgressCtrl;

/**
 * Lets the scan engine poll the stop state of an ApkScanTask through the generic IProgressCtrl
 * interface.
 */
class ApkScanStopChecker implements IProgressCtrl {
	
	final ApkScanTask task;

	ApkScanStopChecker(ApkScanTask task) {
		this.task = task;
	}

	@Override
	public boolean isStop() {
		// Reads the task's stop checker on every call, so a stop requested mid-scan shows up at
		// the next poll.
		return task.stopChecker.checkStop();
	}
}
