/*
 * Base class for update tasks: each instance registers for the MonitorManager TYPE_SLOT_9 channel
 * when constructed, and subclasses supply their local version and a log sink.
 */
package com.fenmevex.security.update.zip;

import com.fenmevex.security.monitor.MonitorManager;

public abstract class AbstractTask implements MonitorManager.MonitorListener {

	protected String version = "";
	
	public AbstractTask() {
		MonitorManager.getInstance().addListener(MonitorManager.TYPE_SLOT_9, this, MonitorManager.MASK_HIGH);
	}
	
	public abstract void logMessage(String msg);
	
	abstract public String getVersion();
}
