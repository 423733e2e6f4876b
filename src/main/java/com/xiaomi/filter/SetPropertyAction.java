/*
 * Wraps System.setProperty for a fixed key and value as a PrivilegedAction, and run returns the
 * key's previous value, or null if it had none.
 */
package com.xiaomi.filter;

import java.security.PrivilegedAction;

final class SetPropertyAction implements PrivilegedAction {
	final String key;

	final String value;
	SetPropertyAction(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String setProperty() {
		return System.setProperty(key, value);
	}

	@Override
	public Object run() {
		return setProperty();
	}

}
