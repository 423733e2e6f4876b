/*
 * Holds the engine's fixed constants and version values, and answers two environment questions:
 * whether a second CPU core directory exists, and where the app cache lives. The CPU check runs
 * once when the class loads. The cache path is read through the context that JunkUtils holds.
 */
package com.valvitia.junk.util;

import java.io.File;

public class AppInfo
{
  public static final int BUFFER_SIZE = 4096;
  public static final String COLUMN_ID = "_id";
  public static final String ENCODING_UTF8 = "utf-8";
  public static final int INVALID_VALUE = -1;
  public static final String KEY_CPU = "cpu";
  public static final String KEY_FILE_PATH = "file_path";
  public static final String KEY_FLAG = "flag";
  public static final String KEY_ID = "id";
  public static final String KEY_PROCESS = "process";
  public static final int MAX_LEVEL = 9;
  public static final String MODE_FLEXIBLE = "flexible";
  public static final String MODE_ONLY_KB = "onlykb";
  public static final int VERSION_CODE = 51040582;
  public static final String VERSION_NAME = "5.10.4";
  /**
   * Computed once during class initialization, so later changes on the device are not seen; the
   * field is public and not final.
   */
  public static boolean HAS_CPU1 = hasCpu1();

  /** The engine's state as the native scan asks for it: 0, nothing pending. */
  public static int getState()
  {
    return 0;
  }

  public static String getVersionName()
  {
    return VERSION_NAME;
  }

  public static String getCacheDirPath()
  {
      // A null cache directory from the context gives a null path rather than an exception.
      File cacheDir = JunkUtils.getContext().getCacheDir();
    if (cacheDir != null)
      return cacheDir.getAbsolutePath();
    return null;
  }

  public static int getVersionCode()
  {
    return VERSION_CODE;
  }

  private static boolean hasCpu1()
  {
    // Only a directory counts; a missing path or a plain file at that location gives false.
    if (new File("/sys/devices/system/cpu/cpu1").isDirectory())
      return true;
    return false;
  }
}
