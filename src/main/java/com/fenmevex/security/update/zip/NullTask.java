/*
 * Does nothing: it ignores events, has an empty version and drops log messages, though the base
 * constructor still registers it.
 */
package com.fenmevex.security.update.zip;

public class NullTask extends AbstractTask {

	@Override
	public int onEvent(int what, Object data, Object extra) {
		
		return 0;
	}

	@Override
	public String getVersion() {
		return "";
	}

	@Override
	public void logMessage(String msg) {
	}
}
