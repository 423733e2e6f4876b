package com.valvitia.junk.bean;

/**
 * A kind of junk scan, by which ScanFileFilter can limit its test; its callers name no kind yet.
 */
public enum JunkScanType {
}
