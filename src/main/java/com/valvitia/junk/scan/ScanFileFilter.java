/*
 * Lets a scan name its root, its junk item and the files to skip, optionally per scan type.
 */
package com.valvitia.junk.scan;

import com.valvitia.junk.bean.JunkItemInfo;
import com.valvitia.junk.bean.JunkScanType;

import java.io.File;

public interface ScanFileFilter {

	File getFileRoot();

	JunkItemInfo getJunkItemInfo();

	boolean isIgnoredFile(File file);

	boolean isIgnoredFileOfType(File file, JunkScanType type);
}
