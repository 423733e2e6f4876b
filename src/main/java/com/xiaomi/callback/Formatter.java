/*
 * One method taking the value and a fuzzy flag chosen by the caller.
 */
package com.xiaomi.callback;

/**
 * Turns a raw value, such as a phone number, into display text; null when it has none.
 */
public interface Formatter {
    String format(String value, boolean fuzzy);
}
