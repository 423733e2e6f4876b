/*
 * Filters residual files by matching the last segment of each path against a cloud check set, and
 * turns a day count into seconds. Matching runs only once both the checker and the matcher are
 * set; until then every path is accepted.
 */
package com.valvitia.junk.scan;

import com.valvitia.mecloud.IKResidualCloudQuery;

import java.io.File;

/**
 * 残留文件过滤器
 */

public class ResidualFileFilter implements ScanPathChecker{
	private int ageDays = -1;
	private IKResidualCloudQuery.IFileChecker checker = null;
	private IKResidualCloudQuery.FileCheckSets matcher = null;
	
	
	public void setAgeDays(int ageDays) {
		this.ageDays = ageDays;
	}
	
	public int getAgeDays() {
		return ageDays;
	}
	
	/**
	 * Day values of -1, 0 or 0xFFFF count as unset, the same values getTotalSize rejects, so only
	 * a set matcher can enable the filter then.
	 */
	public boolean isEnabled() {
		return (ageDays != 0 && ageDays != 0xFFFF && ageDays != -1) ||
				(matcher != null);
	}
	
	public IKResidualCloudQuery.IFileChecker getChecker() {
		return checker;
	}
	
	public IKResidualCloudQuery.FileCheckSets getMatcher() {
		return matcher;
	}
	public boolean setChecker(IKResidualCloudQuery.IFileChecker _checker) {
		checker = _checker;
		return true;
	}
	public boolean setMatcher(IKResidualCloudQuery.FileCheckSets _matcher) {
		matcher = _matcher;
		return true;
	}
	
	@Override
	public boolean accepts(String pathName) {
		if (checker == null || matcher == null) {
			return true;
		}
		
		// A path with no separator is accepted unchecked; otherwise only the name after the last
		// separator is passed to the checker.
		int index = pathName.lastIndexOf(File.separator);
		if (index != -1) {
			pathName = pathName.substring(index + 1);
			return checker.accept(pathName, matcher);
		}
		
		return true;
	}
	
	// 将天数换算为秒数，未设置有效天数时返回 -1
	@Override
	public long getTotalSize() {
		if (ageDays == -1 
				|| ageDays == 0 
				|| ageDays == 0xFFFF) {
			return -1;
		}
		
		// For example, 7 days gives 7 × 86400 = 604800.
		return ageDays * 24 * 60 * 60;
	}
	
}
