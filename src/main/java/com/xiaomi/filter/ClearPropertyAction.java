/*
 * Wraps System.clearProperty for a fixed key as a PrivilegedAction, and run returns the key's
 * previous value, or null if it was unset.
 */
package com.xiaomi.filter;

import java.security.PrivilegedAction;

final class ClearPropertyAction implements PrivilegedAction {
	final String key;

	ClearPropertyAction(String key) {
		this.key = key;
	}

	public String clearProperty() {
		return System.clearProperty(key);
	}

	@Override
	public Object run() {
		return clearProperty();
	}

}
