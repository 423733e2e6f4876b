/*
 * Routes log calls to an ILog installed through setLogger. While none is installed, every level,
 * errors included, goes to Android's Log.i. The logger is one static field, so the last setLogger
 * call applies to the whole process.
 */
package com.valvitia.junk.util;

import android.util.Log;

import com.valvitia.junk.intro.ILog;

public class CleanLogger
{
  private static ILog logger;

  public static void setLogger(ILog logger2)
  {
    logger = logger2;
  }

  public static void error(String tag, String msg)
  {
    if (logger != null)
      logger.error(tag, msg);
    else
      Log.i(tag, msg);
  }

  public static void debugFile(String tag, String msg)
  {
    if (logger != null)
      logger.debugFile(tag, msg);
    else
      Log.i(tag, msg);
  }

  public static void debug(String tag, String msg)
  {
    if (logger != null)
      logger.debug(tag, msg);
    else
    Log.i(tag, msg);
  }

  public static void verInfo(String msg)
  {
    // The fallback uses the fixed tag "VerInfo" because this call carries no tag.
    if (logger != null)
      logger.WriteVerInfoLog(msg);
    else
      Log.i("VerInfo", msg);
  }
}
