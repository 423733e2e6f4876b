/*
 * Declares a policy that judges collections of clean items and single names, along with the item
 * record it works on and byte codes for kinds and states. Items are built by create, copied with a
 * new state by markSkipped, and folded into one total by summarize, which counts only items whose
 * state is above zero. markSkipped and summarize work on copies and leave their inputs unchanged.
 */
package com.valvitia.mecloud;

import java.util.Collection;
import java.util.Iterator;

public abstract interface CloudCleanPolicy
{
  public abstract boolean applyPolicy(Collection<CloudCleanItem> items);

  public abstract boolean accepts(String name);

  public static class CloudCleanItem
    implements Cloneable
  {
    public byte kind;
    public byte mode;
    public byte type;
    public long size;
    public int count;
    public byte level;
    public byte flags;
    public int state;
    public boolean selected;
    public int id;
    public byte scanType;
    public boolean fromCloud;
    public byte resultSource;
    public byte haveNotCleaned;
    public boolean phoneStorage;

    public static CloudCleanItem create(byte kind, byte mode, int size, int count, byte flags)
    {
      CloudCleanItem obj = new CloudCleanItem();
      // New items start at state -1, so summarize skips them until a caller sets a positive state.
      obj.state = -1;
      obj.kind = kind;
      obj.mode = mode;
      // The int size widens to long without loss.
      obj.size = size;
      obj.count = count;
      obj.flags = flags;
      return obj;
    }

    public static CloudCleanItem markSkipped(CloudCleanItem item)
    {
      // clone cannot fail here because the class implements Cloneable, so the copy is never null.
      CloudCleanItem obj = (CloudCleanItem)item.clone();
      obj.state = -2;
      return obj;
    }

    public static CloudCleanItem summarize(Collection<CloudCleanItem> items, CloudCleanItem base, boolean disabled)
    {
      long totalSize = 0L;
      int totalCount = 0;
      Iterator i;
      if (items != null)
      {
        for (i = items.iterator(); i.hasNext(); )
        {
          CloudCleanItem item = (CloudCleanItem)i.next();
          // Zero and negative states add nothing, including the -1, -2 and -3 set by these
          // factories; a null collection gives totals of zero.
          if (item.state <= 0)
            continue;
          totalCount += item.count;
          totalSize += item.size;
        }
      }

      // base must be non-null, and all its other fields carry over into the summary.
      CloudCleanItem obj = (CloudCleanItem)base.clone();
      obj.state = -3;
      // summed size is stored in KB
      obj.size = (totalSize / 1024);
      obj.count = totalCount;
      // Stores the disabled flag as 1 for true and 0 for false.
      obj.level = (disabled?(byte)1:(byte)0);
      return obj;
    }

    @Override
    public Object clone()
    {
      CloudCleanItem obj = null;
      try
      {
        // Field-by-field copy; every field is a primitive, so the copy shares nothing with the
        // original.
        obj = (CloudCleanItem)super.clone();
      }
      catch (CloneNotSupportedException e)
      {
        e.printStackTrace();
      }
      return obj;
    }
  }

  public static class CleanKinds
  {
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_11 = 11;
    public static final byte KIND_12 = 12;
    public static final byte KIND_21 = 21;
    public static final byte KIND_22 = 22;
    public static final byte KIND_31 = 31;
    public static final byte KIND_32 = 32;
  }

  public static class CleanStates
  {
    public static final byte STATE_3 = 3;
    public static final byte STATE_4 = 4;
    public static final byte STATE_10 = 10;
    public static final byte STATE_11 = 11;
    public static final byte STATE_20 = 20;
    public static final byte STATE_21 = 21;
    public static final byte STATE_127 = 127;
  }
}
