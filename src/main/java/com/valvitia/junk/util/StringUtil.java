/*
 * Null-or-empty string test that the path helpers rely on.
 */
package com.valvitia.junk.util;

public class StringUtil
{
  private static final String HEX_DIGITS = "0123456789abcdef";

  public static boolean isEmpty(String str)
  {
    return (str == null) || (str.length() <= 0);
  }
}
