/*
 * Accumulates eight running integer tallies in one lazily created shared instance. The add methods
 * raise a tally by the given amount, the getters read it, and reset zeroes every tally and
 * discards the instance.
 */
package com.xiaomi.model;

public class StatCounters {
	private static StatCounters singleton;
	private int byteCount;
	private int caseCount;
	private int charCount;
	private int dirCount;
	private int fileCount;
	private int intCount;
	private int newCount;
	private int tryCount;

	/**
	 * Builds the instance on first use; after reset a fresh one is built, so references obtained
	 * before reset keep pointing at the old object.
	 */
	public static StatCounters getInstance() {
		if (singleton == null) {
			singleton = new StatCounters();
		}
		return singleton;
	}

	/**
	 * No bounds check: a negative argument lowers the tally, and int overflow wraps silently.
	 */
	public void addByteCount(int paramInt) {
		this.byteCount += paramInt;
	}

	public void addCaseCount(int paramInt) {
		this.caseCount += paramInt;
	}

	public void addCharCount(int paramInt) {
		this.charCount += paramInt;
	}

	public void addDirCount(int paramInt) {
		this.dirCount += paramInt;
	}

	public void addFileCount(int paramInt) {
		this.fileCount += paramInt;
	}

	public void addIntCount(int paramInt) {
		this.intCount += paramInt;
	}

	public void addNewCount(int paramInt) {
		this.newCount += paramInt;
	}

	public void addTryCount(int paramInt) {
		this.tryCount += paramInt;
	}

	public int getByteCount() {
		return this.byteCount;
	}

	public int getCaseCount() {
		return this.caseCount;
	}

	public int getCharCount() {
		return this.charCount;
	}

	public int getDirCount() {
		return this.dirCount;
	}

	public int getFileCount() {
		return this.fileCount;
	}

	public int getIntCount() {
		return this.intCount;
	}

	public int getNewCount() {
		return this.newCount;
	}

	public int getTryCount() {
		return this.tryCount;
	}

	/**
	 * Zeroing the current object matters because callers may still hold it after the shared
	 * reference is dropped.
	 */
	public void reset() {
		this.fileCount = 0;
		this.dirCount = 0;
		this.intCount = 0;
		this.newCount = 0;
		this.tryCount = 0;
		this.byteCount = 0;
		this.caseCount = 0;
		this.charCount = 0;
		// drops the shared instance so the next getInstance() creates a new one
		singleton = null;
	}
}
