/*
 * Shared integer codes for clean levels and modes, plus one log tag. Level and mode values both
 * lie between 0 and 5 and overlap, so a bare number does not say which kind it is.
 */
package com.valvitia.junk.util;

public class CleanConstants
{
  public static final int LEVEL_FIVE = 5;
  public static final int MODE_FIVE = 5;
  public static final int LEVEL_NONE = 0;
  public static final int LEVEL_ONE = 1;
  public static final int MODE_NONE = 0;
  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;
  public static final String WHITE_INFO_TAG = "WhiteInfoManager";
  public static final int LEVEL_TWO = 2;
  public static final int MODE_THREE = 3;
  public static final int LEVEL_THREE = 3;
  public static final int MODE_FOUR = 4;
}
