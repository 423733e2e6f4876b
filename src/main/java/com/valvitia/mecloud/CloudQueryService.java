/*
 * Declares a cloud path-query service together with the plain records it exchanges. A caller
 * describes each path in a CloudPathInfo and then either uses the timeout-taking queryPath and
 * queryPaths forms, which return ServiceRequest values, or passes a ServiceCallback that receives
 * onStart and onResult calls and is asked isCancelled. A ServiceRequest ties a path to a
 * CloudRequestConfig, which in turn points at a CloudFileConfig. The nested constant classes hold
 * the integer codes for errors, types, flag bits, modes and status.
 */
package com.valvitia.mecloud;

import java.util.Collection;
import java.util.List;

public abstract interface CloudQueryService
{
  public abstract List<String> listPaths();

  public abstract void setPolicy(ArchiveBuilder builder);

  public abstract int startScan(long timeout, boolean force);

  public abstract void setOutputPath(String path);

  public abstract boolean isCached(CloudPathInfo info);

  public abstract boolean containsPath(CloudPathInfo info);

  public abstract boolean acceptPath(CloudPathInfo info);

  public abstract boolean checkPaths(Collection<CloudPathInfo> paths, ServiceCallback callback, boolean async, boolean force);

  public abstract ServiceRequest queryPath(CloudPathInfo info, boolean force, long timeout);

  public abstract ServiceRequest queryPathWithCallback(CloudPathInfo info, boolean force, ServiceCallback callback);

  public abstract Collection<ServiceRequest> queryPaths(Collection<CloudPathInfo> paths, boolean force, long timeout);

  public abstract Collection<ServiceRequest> queryPathsWithCallback(Collection<CloudPathInfo> paths, boolean force, ServiceCallback callback);

  public abstract void setTimeout(long timeout);

  public abstract boolean isPackageAllowed(String pkg);

  public abstract boolean isReady();

  public abstract void start();

  public abstract void stop();

  public abstract String getServiceName();

  public static class CloudFileConfig
    implements Cloneable
  {
    public String rootPath;
    public String fileName;
    public String suffix;
    public boolean compress;

    @Override
    public Object clone()
    {
      CloudFileConfig obj;

      try
      {
        // Shallow copy; the fields are Strings and a boolean, so the copy and the original cannot
        // affect each other through them.
        obj = (CloudFileConfig)super.clone();
      }
      catch (CloneNotSupportedException e)
      {
        e.printStackTrace();
        return null;
      }
      return obj;
    }
  }

  public static class CloudPathInfo
    implements Cloneable
  {
    public String path;
    public String name;
    public int type;
    public long size;
    public String label;
    public String pkg;
    public Object extra;

    @Override
    public Object clone()
    {
      CloudPathInfo obj = null;
      try
      {
        // Shallow copy: extra, typed Object, is the same instance in the copy and the original.
        return (CloudPathInfo)super.clone();
      }
      catch (CloneNotSupportedException e)
      {
        e.printStackTrace();
      }return obj;
    }
  }

  public static class CloudRequestConfig
    implements Cloneable
  {
    public long expireTime;
    public String host;
    public String appId;
    public String token;
    public CloudFileConfig fileConfig;
    public int timeout;
    public int retryCount;
    public String region;
    public String language;

    @Override
    public Object clone()
    {
      CloudRequestConfig obj = null;
      try
      {
        // Shallow copy: fileConfig is shared, so changing its fields through one copy shows in the
        // other.
        obj = (CloudRequestConfig)super.clone();
      }
      catch (CloneNotSupportedException e)
      {
        e.printStackTrace();
      }
      return obj;
    }
  }

  public static class ServiceRequest
    implements Cloneable
  {
    public int id;
    public int status;
    public int priority;
    public boolean finished;
    public boolean cancelled;
    public CloudPathInfo pathInfo;
    public CloudRequestConfig config;
    public Object result;

    @Override
    public Object clone()
    {
      ServiceRequest obj = null;
      try
      {
        obj = (ServiceRequest)super.clone();
        // pathInfo and config must both be non-null because clone is called on each directly; a
        // null throws NullPointerException, which this catch does not handle.
        obj.pathInfo = ((CloudPathInfo)this.pathInfo.clone());
        // The nested fileConfig and the result object are still shared, because those references
        // are copied as they are.
        obj.config = ((CloudRequestConfig)this.config.clone());
      }
      catch (CloneNotSupportedException e)
      {
        // Not reached in practice, since this class and its nested records all implement
        // Cloneable.
        e.printStackTrace();
      }
      return obj;
    }
  }

  /**
   * Passed to checkPaths and the callback-taking query methods; onResult receives a batch of
   * requests together with a done flag.
   */
  public static abstract interface ServiceCallback
  {
    public abstract void onStart(int id);

    public abstract void onResult(int id, Collection<CloudQueryService.ServiceRequest> results, boolean done);

    public abstract boolean isCancelled();
  }

  public static abstract interface ArchiveBuilder
  {
    /**
     * Each form takes a names array, a values array and a path and returns a byte array; the
     * longer forms add extra, flags and a suffix.
     */
    public abstract byte[] build(String[] names, String[] values, String path);

    public abstract byte[] buildWithExtra(String[] names, String[] values, String path, String extra, int flags);

    public abstract byte[] buildFull(String[] names, String[] values, String path, String extra, int flags, String suffix);
  }

  public static class ServiceErrorCodes
  {
    /**
     * The codes jump from 5 to 10, leaving 6 to 9 unused here.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_1 = 1;
    public static final int ERROR_2 = 2;
    public static final int ERROR_3 = 3;
    public static final int ERROR_4 = 4;
    public static final int ERROR_5 = 5;
    public static final int ERROR_10 = 10;
    public static final int ERROR_11 = 11;
    public static final int ERROR_12 = 12;
    public static final int ERROR_13 = 13;
    public static final int ERROR_14 = 14;
    public static final int ERROR_15 = 15;
  }

  public static class ServiceTypes
  {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
  }

  /**
   * Each flag is a separate single bit, so flags can be combined with OR and tested with AND.
   */
  public static class ServiceFlags
  {
    public static final int FLAG_NONE = 0;
    public static final int FLAG_BIT_2 = 2;
    public static final int FLAG_BIT_4 = 4;
    public static final int FLAG_BIT_8 = 8;
  }

  public static class ServiceMode
  {
    public static final int MODE_DONE = 0;
    public static final int MODE_IDLE = 1;
    public static final int MODE_RUNNING = 2;
    public static final int MODE_EXTRA = 3;
  }

  /**
   * Uses 0, 1 and 2, the same values as the first three ServiceMode constants.
   */
  public static class ServiceStatus
  {
    public static final int STATUS_DONE = 0;
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_RUNNING = 2;
  }
}
