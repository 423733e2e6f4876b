/*
 * Public-field holder for one scan's settings: root and output paths, a size limit, ignored names,
 * include and exclude lists, and a callback. deepScan defaults to false.
 */
package com.valvitia.util;

import java.util.List;

public class ScanOptions {

    public String rootPath;
    public String outputPath;
    public long sizeLimit;
    public List<String> ignoredNames;
    public boolean deepScan = false;
    public List<String> excludeDirs;
    public List<String> excludeFiles;
    public List<String> includeDirs;
    public List<String> includeFiles;
    public IPathScanCallback scanCallback;

}
