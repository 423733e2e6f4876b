/*
 * File and cache operations that may need root access: existence and size checks, deletes, junk
 * enumeration, per-package cache deletion, cloud cache path conversion and read-only database
 * queries.
 */
package com.valvitia.junk.intro;

import com.valvitia.junk.bean.JunkFileInfoNew;
import com.valvitia.junk.util.PicRecycleService;

import java.util.ArrayList;
import java.util.List;

/**
 * File and cache operations that may need root access.
 */
public interface ISuExec {

    boolean isFileExist(String filePath);

    ArrayList<String> GetDalvikDirFullPathFiles();

    boolean checkRoot();

    boolean deleteFilesLeftFoder(String folder);

    JunkFileInfoNew enumJunkFiles(String str, String str2);

    void deleteApplicationCacheFiles(String packageName, PicRecycleService std);

    /**
     * Returns one converted path; the REG variant below returns a list for the same inputs.
     */
    String convertRootCacheCleanCloudPath(String pkgName, String cacheFilePath, String cacheCategory);

    List<String> convertRootCacheCleanCloudPathREG(String pkgName, String cacheFilePath, String cacheCategory);

    String queryReadOnlyDataBase(String str, String str2, String str3);

    boolean isMobileRoot();

    boolean deleteFile(String path);

    /**
     * Two size queries take the same string argument, getFileSize and getPathFileSize.
     */
    long getFileSize(String str);

    long getPathFileSize(String str);

    boolean isFile(String path);
}
