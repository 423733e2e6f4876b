/*
 * Singleton front for root-level file operations that forwards each call to one static ISuExec
 * installed by setSuExec. Until an executor is installed, every method returns a neutral value
 * instead of throwing: false for checks, null for lists, strings and records, 0 for sizes, and no
 * action for cache deletion. The instance holds no state of its own, so all callers share the one
 * executor.
 */
package com.valvitia.junk.util;

import com.valvitia.junk.bean.JunkFileInfoNew;
import com.valvitia.junk.intro.ISuExec;

import java.util.ArrayList;
import java.util.List;

public class RootCommandHelper
{
  public static final int ERROR_UNAVAILABLE = -1000;
  private static final RootCommandHelper INSTANCE = new RootCommandHelper();
  /**
   * Each setSuExec call replaces it, and null means no root executor is available.
   */
  private static ISuExec suExec = null;

  public static void setSuExec(ISuExec exec)
  {
    suExec = exec;
  }

  public boolean checkRoot()
  {
      if (suExec == null)
          return false;

      return suExec.checkRoot();
  }

  /**
   * With no executor the method returns at once and the callback is passed to nothing.
   */
  public void deleteApplicationCacheFiles(String pkg, PicRecycleService callback)
  {
      if (suExec == null)
          return;

      suExec.deleteApplicationCacheFiles(pkg, callback);
  }

  public boolean deleteFile(String path)
  {
      if (suExec == null)
          return false;

      return suExec.deleteFile(path);
  }

  public boolean deleteFilesLeftFoder(String path)
  {
    if (suExec == null)
      return false;

    return suExec.deleteFilesLeftFoder(path);
  }

  public List<String> convertRootCacheCleanCloudPathREG(String path1, String path2, String path3)
  {
    if (suExec == null)
      return null;

    return suExec.convertRootCacheCleanCloudPathREG(path1, path2, path3);
  }

  public String convertRootCacheCleanCloudPath(String path1, String path2, String path3)
  {
      if (suExec == null)
          return null;

      return suExec.convertRootCacheCleanCloudPath(path1, path2, path3);
  }

  public ArrayList<String> getDalvikDirFullPathFiles()
  {
      if (suExec == null)
          return null;

      return suExec.GetDalvikDirFullPathFiles();
  }

  public static RootCommandHelper getInstance()
  {
    return INSTANCE;
  }

  public long getFileSize(String path)
  {
      // Zero also stands for a missing executor, so here it cannot be told apart from an empty
      // file.
      if (suExec == null)
          return 0;

        return suExec.getFileSize(path);
  }

  public long getPathFileSize(String path)
  {
      if (suExec == null)
          return 0;

        return suExec.getPathFileSize(path);
  }

  public JunkFileInfoNew enumJunkFiles(String rootPath, String dir)
  {
      // Null means either that there is no executor or that the executor itself returned null.
      if (suExec == null)
        return null;

      return suExec.enumJunkFiles(rootPath, dir);
  }

  public boolean isFile(String path)
  {
      if (suExec == null)
          return false;

        return suExec.isFile(path);
  }

  public boolean isFileExist(String path)
  {
      if (suExec == null)
          return false;

        return suExec.isFileExist(path);
  }

  public boolean isMobileRoot()
  {
      if (suExec == null)
          return false;

      return suExec.isMobileRoot();
  }

  public String queryReadOnlyDataBase(String path, String sql, String table)
  {
      if (suExec == null)
          return null;

      return suExec.queryReadOnlyDataBase(path, sql, table);
  }

}
