/*
 * Interface for a timeout budget that also records time samples. startSample hands out a
 * TimeWindow, and the caller passes that same window back to endSample, which returns a long.
 */
package com.valvitia.mecloud;

public abstract interface CloudTimeController
{
  public abstract long getRemainingTimeout();

  public abstract boolean setTimeout(long timeoutMillis);

  public abstract long getElapsedTime();

  public abstract boolean hasTimeRemaining();

  public abstract void reset();

  public abstract long getFirstStartMillis();

  public abstract long getLastSampleMillis();

  public abstract TimeWindow startSample();

  public abstract long endSample(TimeWindow window);

  public static class TimeWindow
  {
    public int type;
    public int sequence;
    public long startMillis;
    public long endMillis;
  }
}
