/*
 * Hands out one lazily opened DatabaseWrapper per cache path to callers that pair acquire with
 * release. Each release posts a main-thread task that closes the database eight seconds later if
 * no holder is left, and a later release pushes that delay back again.
 */
package com.evnevo.cleaner.cache;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.util.DatabaseWrapper;

public class BaseCache {
	public static final int TYPE_PRIMARY = 1;
	public static final int TYPE_SECONDARY = 2;
	public static final int TYPE_TERTIARY = 3;
	/**
	 * Static, so one count and one lock cover every subclass instance, not just one cache.
	 */
	static int refCount = 0;
	static final Object lock = new Object();

	private String name = null;

	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable closeTask = new IdleCloser(this);
	private DatabaseWrapper cache;

	protected BaseCache(String cacheName) {
		this.name = cacheName;
	}

	void closeCache() {
		try {
			if (cache != null) {
				cache.close();
				cache = null;
			}

		} catch (Exception e) {
		}
	}
	
	  /**
	   * Maps TYPE_PRIMARY, TYPE_SECONDARY and TYPE_TERTIARY to their singletons; any other value
	   * gives null.
	   */
	  public static BaseCache forType(int type)
	  {
	    if (type == 1) {
	      return PrimaryCache.getInstance();
	    }else  if (type == TYPE_SECONDARY) {
	        return SecondaryCache.getInstance();
	      }
	    else if (type == TYPE_TERTIARY) {
	        return TertiaryCache.getInstance();
	      }
	    return null;
	  }
	
	/**
	 * Returns null, and undoes the count increase, when the database cannot be opened; only a zero
	 * result from the wrapper's open counts as success.
	 */
	public DatabaseWrapper acquire() {
		synchronized (lock) {
			refCount++;

			if (cache == null)
				cache = open(name);

			if (cache == null)
				refCount--;

			return cache;
		}

	}

	private DatabaseWrapper open(String path) {
		try {
			DatabaseWrapper db = new DatabaseWrapper();
			if (db.open(path) == 0) {
				cache = db;
				return cache;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	public void release(DatabaseWrapper db) {
		if (db == null)
			return;

		synchronized (lock) {
			refCount--;
		}
		this.handler.removeCallbacks(this.closeTask);
		this.handler.postDelayed(this.closeTask, 8000L);
	}

}
