/*
 * Global startup flag plus the class-load time in whole epoch seconds.
 */
package com.fenmevex.security.util;

public class StartupState
{
  public static boolean enabled          = false; 
  public static long    startTimeSeconds = System.currentTimeMillis() / 1000L;
}
