/*
 * Holds only its stop controller, volatile so any thread sees the latest one set.
 */
package com.valvitia.junk.scan;

/**
 * Scans the extra files under Android/ folders; it stops when its stop checker says so
 * (see ScannerStopChecker).
 */
public class ExtraAndroidFileScanner {
    volatile ScanController stopChecker;
}
