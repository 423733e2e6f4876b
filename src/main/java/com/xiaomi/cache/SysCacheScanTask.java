/*
 * Measures the cache size of each installed package in a list through PackageManager's hidden
 * getPackageSizeInfo, reached by reflection, and reports progress codes to a ScanProgressListener.
 * Callers set the PackageManager and package list, and optionally flags, before run(), which calls
 * scanPackages. scanPackages loads per-package records from a "syscache" table into cacheMap and
 * collects storage roots into cachePaths. It then passes each package to a StatsObserver together
 * with a semaphore that limits how many queries run at once and a shared AtomicInteger of
 * outstanding packages. notifyFinished sends the single STATUS_FINISH report under a lock.
 */
package com.xiaomi.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evnevo.cleaner.bean.CacheJunkInfo;
import com.evnevo.cleaner.cache.BaseCache;
import com.evnevo.cleaner.cache.PrimaryCache;
import com.evnevo.cleaner.cache.TertiaryCache;
import com.xiaomi.device.DeviceInfo;
import com.xiaomi.nativeloader.NativeLoader;
import app.util.StorageVolumeUtils;
import com.xiaomi.util.DatabaseWrapper;
import com.xiaomi.util.FileScanner;
import com.xiaomi.util.Md5Util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class SysCacheScanTask extends ScanTask.BaseScanTask {
	/**
	 * Set to true in the static block, so the null-listener check in notifyFinished never throws.
	 */
	private static final boolean assertionsDisabled;

	// Progress codes passed to the listener
	public static final int STATUS_FINISH = 1;
	public static final int STATUS_SCAN_ITEM = 2;
	public static final int STATUS_FOUND_ITEM = 3;
	public static final int STATUS_START = 4;
	public static final int STATUS_SCAN_ITEM_DONE = 5;
	public static final int STATUS_PREPARE = 6;
	public static final int STATUS_ERROR = 7;

	// Bits for setFlags()
	public static final int FLAG_SCAN_CACHE = 1;
	public static final int FLAG_NO_THREAD_LIMIT = 2;
	public static final int FLAG_SCAN_EXTERNAL = 4;
	public static final int FLAG_LOAD_LABEL = 8;
	public static final int FLAG_CHECK_ALERT = 16;

	/**
	 * One row of the "syscache" table, filled from its desc, alertinfo, srsid and type columns.
	 */
	class CacheRecord {
		public String desc;
		public String alertInfo;
		public int srsId;
		public int type;

		private CacheRecord() {
		}
	}

	private DatabaseWrapper currentDb;
	/**
	 * Maps a "pkgname" column value to its CacheRecord; rebuilt on each scan.
	 */
	ArrayMap cacheMap;
	/**
	 * Storage roots searched by buildStats for Android/data/<pkg>/cache directories.
	 */
	List cachePaths;
	private boolean finished;
	/**
	 * Guards finished so that only one finish report is sent.
	 */
	private Object lock;
	private List packages;
	private PackageManager packageManager;

	static {
		assertionsDisabled = true;
	}

	public SysCacheScanTask() {
		this.currentDb = null;
		this.cacheMap = null;
		this.cachePaths = null;
		this.finished = false;
		this.lock = new Object();
		this.packages = null;
		this.packageManager = null;
		// -1 sets every flag bit, so by default labels are loaded and FLAG_NO_THREAD_LIMIT turns
		// off the semaphore.
		this.flags = -1;
		this.stopRequested = false;
		this.lastScanTime = 0;
		this.checkSourceDir = false;
	}

	private void clearListener() {
		this.listener = null;
	}

	/**
	 * Sizes the semaphore from the CPU count: 4 CPUs give 4 + 2 = 6 permits, 2 give 4, and 1 gives
	 * 2.
	 */
	private int computeThreadCount() {
		int cpuCount = DeviceInfo.getCpuCount();
		return cpuCount > 2 ? cpuCount + (cpuCount / 2) : cpuCount * 2;
	}

	@Override
	public String getTag() {
		return "SysCacheScanTask";
	}

	/**
	 * Needs the native library and a database handle from PrimaryCache; it prepares a pkgname
	 * query on "cachew", resets it and releases the handle, and any exception also releases the
	 * handle.
	 */
	private void loadPackageNames() {
		if (NativeLoader.loadNativeLibrary(false)) {
			BaseCache cache = PrimaryCache.getInstance();
			if (cache != null) {
				DatabaseWrapper databaseWrapper = null;
				DatabaseWrapper.Statement prepare;
				try {
					databaseWrapper = cache.acquire();
					if (databaseWrapper == null) {
						return;
					}
					prepare = databaseWrapper.prepare(new StringBuilder(" SELECT ").append("pkgname")
							.append(" FROM ").append("cachew").toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
					if (databaseWrapper != null) {
						cache.release(databaseWrapper);
					}
					return;
				} catch (Throwable th) {
					if (databaseWrapper != null) {
						cache.release(databaseWrapper);
					}
					throw th;
				}
				if (prepare != null) {
					prepare.reset();
				}
				cache.release(databaseWrapper);
			}
		}
	}

	public void setPaused(boolean pause) {
	}

	/**
	 * Returns false only when no PackageManager is set, and sends no START or FINISH in that case;
	 * an empty or null package list, or a missing getPackageSizeInfo, sends START then FINISH at
	 * once and returns true.
	 */
	private boolean scanPackages(final TaskControl tc) {
		Method method;
		ScanProgressListener l = this.listener;

		if (l != null) {
			l.onUpdate(STATUS_PREPARE, 0, 0, null);
		}

		if (this.packageManager == null) {
			return false;
		}

		boolean noPackage = false;
		if (this.packages == null) {
			noPackage = true;
		} else {
			noPackage = this.packages.isEmpty();
		}
		if (noPackage) {
			if (l != null) {
				l.onUpdate(STATUS_START, 0, 0, null);
				l.onUpdate(STATUS_FINISH, 0, 0, null);
			}
			return true;
		}
		// The primary external storage directory is added after the volume paths, and a list is
		// created if StorageVolumeUtils gives none.
		final String externalPath = Environment.getExternalStorageDirectory().toString();
		this.cachePaths = null;
		StorageVolumeUtils storageUtil = new StorageVolumeUtils();
		this.cachePaths = storageUtil.getStoragePaths();
		if (!TextUtils.isEmpty(externalPath)) {
			if (this.cachePaths == null) {
				this.cachePaths = new ArrayList();
			}
			this.cachePaths.add(externalPath);
		}
		loadPackageNames();
		// hidden PackageManager API, looked up by reflection
		try {
			method = this.packageManager.getClass().getMethod("getPackageSizeInfo", new Class[] { String.class,
					IPackageStatsObserver.class });
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
			method = null;
		}
		if (method == null) {
			if (l != null) {
				l.onUpdate(STATUS_START, 0, 0, null);
				l.onUpdate(STATUS_FINISH, 0, 0, null);
			}
			return true;
		}
		// cache is set to null whenever no handle was acquired, so the release below runs only for
		// a handle that actually exists.
		BaseCache cache = TertiaryCache.getInstance();
		if (NativeLoader.loadNativeLibrary(false)) {
			this.currentDb = cache.acquire();
			if (this.currentDb == null) {
				cache = null;
			}
		} else {
			this.currentDb = null;
			cache = null;
		}
		// Starts at the full package count and is shared with every observer; it is decremented
		// for each package that will not report back.
		final AtomicInteger countOfPackages = new AtomicInteger(this.packages.size());
		try {
			if (this.cacheMap != null) {
				this.cacheMap.clear();
			}
			if (this.currentDb != null) {
				final DatabaseWrapper.Statement st = this.currentDb.prepare(new StringBuilder(" SELECT ")
						.append("desc")
						.append(", ").append("alertinfo")
						.append(", ").append("srsid")
						.append(", ").append("type")
						.append(", ").append("pkgname")
						.append(" FROM ").append("syscache").toString().trim());
				// execute() returning 1 means a first row is ready; step() keeps returning 1 while
				// rows remain. Rows with an empty pkgname are dropped, and a later row with the
				// same pkgname replaces the earlier one.
				if (st != null && 1 == st.execute()) {
					if (this.cacheMap == null) {
						this.cacheMap = new ArrayMap();
					}
					final CacheRecord record = new CacheRecord();
					record.desc = st.getString(0);
					record.alertInfo = st.getString(1);
					record.srsId = st.getInt(2);
					record.type = st.getInt(3);
					if (!TextUtils.isEmpty(st.getString(4))) {
						this.cacheMap.put(st.getString(4), record);
					}
					while (1 == st.step()) {
						final CacheRecord rec = new CacheRecord();
						rec.desc = st.getString(0);
						rec.alertInfo = st.getString(1);
						rec.srsId = st.getInt(2);
						rec.type = st.getInt(3);

						if (!TextUtils.isEmpty(st.getString(4))) {
							this.cacheMap.put(st.getString(4), rec);
						}
					}
					try {
						st.reset();
					} catch (final Exception e) {
						e.printStackTrace();
					} catch (final Error e2) {
						e2.printStackTrace();
					}
				}
			}
		} catch (final IllegalArgumentException e3) {
			e3.printStackTrace();
		}
		if (cache != null) {
			try {
				cache.release(this.currentDb);
				this.currentDb = null;
			} catch (final Exception e4) {
				e4.printStackTrace();
			}
		}
		try {
			if (l != null) {
				l.onUpdate(STATUS_START, this.packages.size(), 0, null);
			}
			// With flags -1, -1 & 2 is nonzero, so semaphore is null and there is no limit;
			// clearing bit 2 limits queries to computeThreadCount() at a time.
			final Semaphore semaphore = (this.flags & FLAG_NO_THREAD_LIMIT) == 0 ? new Semaphore(computeThreadCount()) : null;
			final int size = this.packages.size();
			int i = 0;
			while (i < size) {
				// 退出扫描线程
				if (tc != null && tc.isStopped()) {
					break;
				}
				final Semaphore sm = semaphore;
				if (sm != null) {
					try {
						sm.acquire();
					} catch (InterruptedException e5) {
					}
					// Checked again after acquire because the wait can outlast a stop request.
					if (tc != null && tc.isStopped()) {
						break;
					}
				}
				final ApplicationInfo info = ((PackageInfo) this.packages.get(i)).applicationInfo;
				String itemName = info.packageName;
				if (((this.flags & FLAG_LOAD_LABEL) != 0)) {
					if (tc != null && tc.isStopped()) {
						break;
					}
					itemName = info.loadLabel(this.packageManager).toString();
					if (tc != null && tc.isStopped()) {
						break;
					}
				}
				if (l != null) {
					l.onUpdate(STATUS_SCAN_ITEM, 0, 0, info.packageName);
				}
				final CacheJunkInfo model = new CacheJunkInfo();
				model.setAppInfo(info);
				if (((this.flags & FLAG_LOAD_LABEL) != 0)) {
					model.setItemName(itemName);
				}
				try {
					// The file length and label read here are discarded. A break inside this try
					// still leaves the outer while loop.
					if (this.checkSourceDir) {
						final String packageName = info.packageName;
						if (!(packageName == null) && !"".equals(packageName)) {
							final String path = info.sourceDir;
							if (path != null && !"".equals(path)) {
								final File file = new File(path);
								if (file.exists()) {
									file.length();
								}
							}
							if (tc != null && tc.isStopped()) {
								break;
							}
							info.loadLabel(this.packageManager).toString();
							if (tc != null && tc.isStopped()) {
								break;
							}
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}

				// The observer gets the semaphore and counter so that the result for this package
				// can be accounted for after the asynchronous query.
				final StatsObserver observer = new StatsObserver(this, model, semaphore, countOfPackages, tc);
				try {
					method.invoke(this.packageManager, model.getPackageName(), observer);
				} catch (final IllegalArgumentException e6) {
					e6.printStackTrace();
					countOfPackages.decrementAndGet();
					if (semaphore != null) semaphore.release();
				} catch (IllegalAccessException e7) {
					e7.printStackTrace();
					countOfPackages.decrementAndGet();
					if (semaphore != null) semaphore.release();
				} catch (InvocationTargetException e8) {
					e8.printStackTrace();
					countOfPackages.decrementAndGet();
					if (semaphore != null) semaphore.release();
				}
				if (l != null) {
					l.onUpdate(STATUS_SCAN_ITEM_DONE, 0, 0, null);
				}
				++i;
			}
			// packages that were never queried will not report back
			while (i < this.packages.size()) {
				countOfPackages.decrementAndGet();
				i++;
			}
		} finally {
			// Fires here only if every package was already accounted for by this point. Otherwise
			// the report comes later, and the finished flag in notifyFinished keeps it to one.
			if (l != null && countOfPackages.get() <= 0) {
				notifyFinished(l, tc);
			}
		}
		return true;
	}

	public void setFlags(final int flag) {
		this.flags = flag;
	}

	public int getFlags() {
		return this.flags;
	}
	long lastScanTime;

	@Override
	public boolean run(final TaskControl tc) {
		SystemClock.uptimeMillis();
		return this.scanPackages(tc);
	}

	public void setPackages(final List packages) {
		this.packages = packages;
	}

	public void setPackageManager(final PackageManager packageManager) {
		this.packageManager = packageManager;
	}

	/**
	 * Zero and negative sizes are returned unchanged. For example, 20000 and 28672 become 0, while
	 * 30000 stays 30000.
	 */
	public static long getValidCacheSize(final PackageStats packageStats) {
		long cacheSize = packageStats.cacheSize;
		if (cacheSize <= 0L) {
			return cacheSize;
		}
		// sizes up to 24 KB, or exactly 28 KB, count as no cache
		if (cacheSize <= 24576L || 28672L == cacheSize) {
			cacheSize = 0L;
		}
		return cacheSize;
	}

	/**
	 * True for any app that DeviceInfo does not classify as a user app.
	 */
	public boolean isNotExcluded(final ApplicationInfo info) {
		return !DeviceInfo.isUserApp(info);
	}

	public void onProgress(byte progress) {
	}

	public void onFinish() {
	}

	public class CacheStats {
		public long size;
		public String packageName;
		public String path;
	}

	/**
	 * Returns 0 for a null package, a missing Android/data/<pkg>/cache directory, an unloaded
	 * native library or no database handle. It also returns 0 when "cachew" has a row matching the
	 * package. Otherwise it returns array[0] as filled by FileScanner for that directory.
	 */
	public static long getExternalCacheSize(final PackageInfo packageInfo) {
		if (packageInfo == null) {
			return 0L;
		} else {
			final String externalStoragePath = Environment.getExternalStorageDirectory().toString();
			final File file = new File(externalStoragePath, "Android/data/" + packageInfo.packageName + "/cache");
			if (!file.isDirectory()) {
				return 0L;
			} else {
				if (!NativeLoader.loadNativeLibrary(false)) {
					return 0L;
				}
				BaseCache cache = PrimaryCache.getInstance();
				DatabaseWrapper databaseWrapper = null;
				DatabaseWrapper.Statement st = null;
				if (cache != null) {
					try {
						databaseWrapper = cache.acquire();
						if (databaseWrapper == null) {
							return 0L;
						}
						st = databaseWrapper.prepare(new StringBuilder(" SELECT ")
								.append("pkgname")
								.append(" FROM ")
								.append("cachew")
								.append(" WHERE ")
								.append("pkgname").append("=?").toString().trim());
						if (st == null) {
							cache.release(databaseWrapper);
							return 0L;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// The lookup key is the salted MD5 of the package name, not the name itself.
					final String md5Str = Md5Util.saltedMd5(packageInfo.applicationInfo.packageName);
					st.bindString(1, md5Str);
					final int execute = st.execute();
					if (1 == execute) {
						return 0L;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (st != null) {
						st.reset();
					}

					if (databaseWrapper != null) {
						cache.release(databaseWrapper);
					}
				}
				final long[] array = new long[3];
				array[0] = 0L;
				array[1] = 0L;
				array[2] = 0L;

				FileScanner.scanFile(file, array, null);
				return array[0];
			}
		}
	}

	/**
	 * Returns an empty CacheStats (size 0, null name) unless Android/data/<pkg>/cache exists under
	 * at least one root in cachePaths. In that case it uses the package's externalCacheSize and
	 * leaves path unset.
	 */
	final CacheStats buildStats(final String packageName, final PackageStats cacheStats) {
		final CacheStats cacheStats2 = new CacheStats();
		if ((packageName != null) && (cacheStats != null) && this.cachePaths != null && !this.cachePaths.isEmpty()) {
			final List<File> list = new ArrayList<File>();
			for (final Object s2 : this.cachePaths) {
				final File file = new File((String) s2, "Android/data/" + packageName + "/cache");
				if (file.exists()) {
					list.add(file);
				}
			}
			if (list.isEmpty()) {
				return cacheStats2;
			}
			cacheStats2.size = cacheStats.externalCacheSize;
			cacheStats2.packageName = packageName;
		}
		return cacheStats2;
	}

	final void notifyFinished(final ScanProgressListener l, final TaskControl tc) {
		if (!assertionsDisabled && l == null) {
			throw new AssertionError();
		}
		synchronized (this.lock) {
			if (this.finished) {
				return;
			}
			// Passes 1 as the first argument only when the TaskControl reports STATE_FINISHED, so
			// a stopped or missing task reports 0.
			final int iRet = (tc != null && tc.getState() == TaskControl.STATE_FINISHED) ? 1 : 0;

			l.onUpdate(STATUS_FINISH, iRet, 0, null);

			// The listener is dropped after the final report so that no further updates reach it.
			this.clearListener();
			this.finished = true;
		}
	}
	int flags;
	boolean stopRequested;
	private boolean checkSourceDir;

	public void setCheckSourceDir(final boolean checkSourceDir) {
		this.checkSourceDir = checkSourceDir;
	}
}
