/*
 * Implements the engine's file executor with plain java.io calls. Existence, size and type checks
 * and deletion work on paths the app can reach. The root-only operations report no root and return
 * null or empty lists, or do nothing, so the engine gets no results from them.
 */
package com.xiaomi.junk.engine;

import com.valvitia.junk.bean.JunkFileInfoNew;
import com.valvitia.junk.intro.ISuExec;
import com.valvitia.junk.util.PicRecycleService;

import app.util.FileSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's file executor on a device without root: file operations run with the app's own
 * rights, and what needs root (other apps' private caches, dalvik-cache, the rule database) is
 * not available.
 */
final class SuExecImpl implements ISuExec {
    @Override
    public boolean isFileExist(String filePath) {
        return new File(filePath).exists();
    }

    @Override
    public ArrayList<String> GetDalvikDirFullPathFiles() {
        return new ArrayList<>();
    }

    @Override
    public boolean checkRoot() {
        return false;
    }

    @Override
    public boolean deleteFilesLeftFoder(String folder) {
        return deleteTree(new File(folder));
    }

    @Override
    public JunkFileInfoNew enumJunkFiles(String rootPath, String dir) {
        return null;
    }

    @Override
    public void deleteApplicationCacheFiles(String packageName, PicRecycleService std) {
    }

    @Override
    public String convertRootCacheCleanCloudPath(String pkgName, String cacheFilePath, String cacheCategory) {
        return null;
    }

    @Override
    public List<String> convertRootCacheCleanCloudPathREG(String pkgName, String cacheFilePath, String cacheCategory) {
        return null;
    }

    @Override
    public String queryReadOnlyDataBase(String path, String sql, String table) {
        return null;
    }

    @Override
    public boolean isMobileRoot() {
        return false;
    }

    @Override
    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    @Override
    public long getFileSize(String path) {
        // File.length gives 0 for a missing path, so a missing file reads as empty rather than
        // failing.
        return new File(path).length();
    }

    @Override
    public long getPathFileSize(String path) {
        return FileSizeUtils.getFileSize(path);
    }

    @Override
    public boolean isFile(String path) {
        return new File(path).isFile();
    }

    /**
     * Deletes depth-first: children go before their folder because File.delete fails on a
     * non-empty folder. Failures below the top are ignored, so the result only says whether the
     * top path itself was removed; a plain file has no listing and is deleted directly.
     */
    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }
}
