/*
 * Single-method sink; BigFileScanTask sends codes to it only while one is bound.
 */
package com.valvitia.junk.scan;

/**
 * Receives a scan task's messages: a code (the task's MSG_ constants), two numbers and an object.
 */
public interface IScanTaskCallback {
    void callbackMessage(int code, int arg1, int arg2, Object obj);
}
