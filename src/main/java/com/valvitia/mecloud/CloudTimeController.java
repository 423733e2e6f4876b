package com.valvitia.mecloud;

/**
 * Time window control for network queries, set through setDirNetQueryTimeController.
 */
public abstract interface CloudTimeController
{
  public abstract boolean isInWindow(long time);

  public abstract long computeRemaining(TimeWindow window);

  public abstract TimeWindow getWindow();

  public abstract void reset();

  public abstract long getStartTime();

  public abstract long getLastTime();

  public abstract boolean isEnabled();

  public abstract long getElapsed();

  public abstract long getCurrentTime();

  /**
   * startMillis and endMillis are presumably in milliseconds; type is not interpreted in this
   * interface.
   */
  public static class TimeWindow
  {
    public int type;
    public long startMillis;
    public long endMillis;
  }
}
