/*
 * Declares a cloud query engine for directories and packages. After initialize, it is configured
 * with an SD-card root, a package checker, a language, a scan id and a time controller. It then
 * answers lookups by directory name or by package name, either through IDirQueryCallback or
 * IPkgQueryCallback or synchronously with a timeout, and unInitialize ends its use. The nested
 * records carry requests and results, while the code classes and ResultCodeUtil define and test
 * the integers they hold.
 */
package com.valvitia.mecloud;

import java.util.Collection;
import java.util.Set;

public interface IKResidualCloudQuery
{
	public abstract void unInitialize();

	public abstract void setIsDisableNetQueryWhenUsing2GNetwork(boolean isDisabel);

	public abstract boolean setSdCardRootPath(String path);

	public abstract String getSdCardRootPath();

	public abstract boolean setPackageChecker(IPackageChecker checker);

	public abstract boolean setFirstCleanedStatus(byte date);

	public abstract void cleanPathEnumCache();

	public abstract void setDirNetQueryTimeController(CloudTimeController controller);

	public abstract IFileChecker getFileChecker();

	public abstract boolean setLanguage(String language);

	public abstract String getDefaultLanguage();

	public abstract String getLanguage();

	public abstract void discardAllQuery();

	public abstract int waitForComplete(long timeout, boolean discard, CleanupConstants.CancelCheck checker);

	public abstract boolean setScanId(int scanId);

	public abstract PkgQueryInfo[] localQueryDirAndSubDirInfo(String dirName, boolean useCache, String language);

	public abstract PkgQueryInfo[] localQueryDirInfo(String dirName, boolean useCache, boolean includeSubDirs, String language);

	public abstract boolean queryByDirName(int scanType, Collection<String> dirNames, IDirQueryCallback callback, boolean async, boolean forceNet);

	public abstract boolean queryByPkgName(Collection<String> pkgNames, IPkgQueryCallback callback, boolean async, boolean forceNet);

	public abstract Collection<QueryResult> syncQueryByPkgName(Collection<String> pkgNames, boolean forceNet, long timeout);

	public abstract QueryResult syncQueryByPkgName(String pkgName, boolean forceNet, long timeout);

	public abstract boolean initialize();

	/**
	 * Each callback carries an int id; onNames delivers a collection of names, and onResult
	 * delivers PkgQueryInfo batches together with a done flag.
	 */
	abstract interface IDirQueryCallback
	{
		public abstract void onStart(int id);

		public abstract void onNames(int id, Collection<String> names);

		public abstract void onResult(int id, Collection<IKResidualCloudQuery.PkgQueryInfo> results, boolean done);

		public abstract boolean isCancelled();
	}

	/**
	 * Installed through setPackageChecker; it maps a path to a package name and lists all packages
	 * and white-listed packages.
	 */
	abstract interface IPackageChecker
	{
		public abstract String resolvePackage(String path);

		public abstract Collection<String> getAllPackages();

		public abstract Collection<String> getWhitePackages();
	}

	public static class PathInfo
	{
		public String dirPath;
		public String filePath;
		public String packageName;
		public boolean valid;
	}

	public static class QueryFlagUtil
	{
		/**
		 * Tests the lowest bit, the same bit as QueryFlags.FLAG_BIT_1.
		 */
		public static boolean isBit0Set(int flags)
		{
			return (flags & 1) != 0;
		}
	}

	public static class QueryFlags
	{
		/**
		 * Single-bit values that combine with OR; bit 64 has its own test below.
		 */
		public static final int FLAG_BIT_1 = 1;
		public static final int FLAG_BIT_2 = 2;
		public static final int FLAG_BIT_4 = 4;
		public static final int FLAG_BIT_64 = 64;

		public static boolean hasFlagBit64(int flags)
		{
			return (flags & 64) != 0;
		}
	}

	public static class QueryTypeCodes
	{
		public static final int TYPE_0 = 0;
		public static final int TYPE_1 = 1;
		public static final int TYPE_2 = 2;
		public static final int TYPE_3 = 3;
		public static final int TYPE_4 = 4;
	}

	public static class QueryScopeCodes
	{
		public static final int SCOPE_0 = 0;
		public static final int SCOPE_1 = 1;
		public static final int SCOPE_3 = 3;
	}

	public static class QueryStatusCodes
	{
		/**
		 * STATUS_STATE1 is 101, outside the 0 to 9 range used by the other codes;
		 * ResultCodeUtil.isRetryable compares it against a request's scanId.
		 */
		public static final int STATUS_8 = 8;
		public static final int STATUS_7 = 7;
		public static final int STATUS_STATE1 = 101;
		public static final int STATUS_6 = 6;
		public static final int STATUS_9 = 9;
		public static final int STATUS_5 = 5;
		public static final int STATUS_4 = 4;
		public static final int STATUS_NONE = 0;
		public static final int STATUS_DONE = 2;
		public static final int STATUS_RUNNING = 1;
		public static final int STATUS_3 = 3;
	}

	public static class QueryLevelCodes
	{
		public static final int LEVEL_0 = 0;
		public static final int LEVEL_1 = 1;
		public static final int LEVEL_2 = 2;
		public static final int LEVEL_3 = 3;
	}

	public static class QueryModeCodes
	{
		public static final int MODE_0 = 0;
		public static final int MODE_1 = 1;
		public static final int MODE_2 = 2;
		public static final int MODE_3 = 3;
		public static final int MODE_4 = 4;
		public static final int MODE_5 = 5;
	}

	public static class QueryFieldCodes
	{
		public static final int FIELD_0 = 0;
		public static final int FIELD_1 = 1;
		public static final int FIELD_2 = 2;
		public static final int FIELD_3 = 3;
		public static final int FIELD_4 = 4;
		public static final int FIELD_5 = 5;
		public static final int FIELD_6 = 6;
	}

	public static class ResultCodeUtil
	{
		public static final int MAX_RESULT_CODE = 16777215;

		/**
		 * Keeps the low 24 bits: 0x01000005 becomes 5, and -1 becomes 16777215.
		 */
		public static int toResultCode(int connectCode)
		{
			return 16777215 & connectCode;
		}

		public static boolean isValidResult(int resultCode)
		{
			// Both bounds are excluded, so 0, every negative code and 16777215 itself are invalid,
			// while 5 is valid.
			return (resultCode > 0) && (resultCode < 16777215);
		}

		/**
		 * A request with only ids filled and type 3 passes. One whose three collections are all
		 * null or empty fails whatever its type, and types other than 2, 3 and 5 fail even when
		 * names are given.
		 */
		public static boolean isQueryable(QueryRequest request)
		{
			// at least one of the name collections must be filled
			if (((request.pkgNames == null) || (request.pkgNames.isEmpty()))
					&& ((request.ids == null) || (request.ids.isEmpty()))
					&& ((request.names == null) || (request.names.isEmpty())))
				return false;
			return (request.type == 2) || (request.type == 3) || (request.type == 5);
		}

		public static boolean isRetryable(QueryRequest request)
		{
			// Compares scanId, not status, against 101.
			return QueryStatusCodes.STATUS_STATE1 == request.scanId;
		}
	}

	public static class PkgQueryInfo
	{
		public Object extra;
		public boolean installed;
		public boolean isSystem;
		public String label;
		public String pkgName;
		public QueryRequest request;
		public int status;
		public int flags;
	}

	public static class QueryRequest
	{
		public Collection<Long> ids;
		public Collection<String> names;
		public Collection<String> pkgNames;
		public int type;
		public int scanId;
		public int flags;
		public PathInfo pathInfo;
		public Collection<DirEntry> entries;
		public Collection<String> paths;
		public FileCheckSets checkSets;
		public int level;
		public String pkgName;
		public int queryType;
		public int mode;
		public int scope;
		public int fieldCode;

		public QueryRequest()
		{
			// enabled is the only field given a non-default value, so the collections start null
			// and the ints start at 0.
			this.enabled = true;
		}

		public boolean enabled;
	}

	public static class FileCheckSets
	{
		public Set<String> blackList;
		public Set<String> whiteList;
		public int[] types;
	}

	public static class QueryErrorCodes
	{
		public static final int ERROR_CANCELLED = -11;
		public static final int ERROR_GENERIC = -10;
		/**
		 * Equal to ERROR_GENERIC, so a result of -10 cannot be told apart as one or the other.
		 */
		public static final int ERROR_FAILED = ERROR_GENERIC;
	}

	public static abstract interface IFileChecker
	{
		public abstract boolean accept(String path, FileCheckSets checkSets);
	}

	public static class DirEntry
	{
		public int flags;
		public String path;
		public int level;
	}

	public static class QueryResult
	{
		public int errorCode;
		public int count;
		public boolean finished;
		public Object payload;
		public boolean cached;
		public String pkgName;
		public String path;
		public DirQueryInfo dirInfo;

		public QueryResult()
		{
			// errorCode starts at -1, which differs from the -10 and -11 QueryErrorCodes, and
			// count starts at 0.
			this.errorCode = -1;
			this.count = 0;
		}
	}

	public static class DirQueryInfo
	{
		public Collection<IKResidualCloudQuery.DirQueryItem> items;
		public int errorCode;
		public int count;
		public String rootPath;

		public DirQueryInfo()
		{
			// Same defaults as QueryResult: count is 0 and errorCode is -1, while items and
			// rootPath stay null.
			this.count = 0;
			this.errorCode = -1;
		}
	}

	public static class DirQueryItem
	{
		public int type;
		public boolean isSystem;
		public String name;
		public String path;
		public IKResidualCloudQuery.PkgQueryInfo pkgInfo;
	}

	public static abstract interface IPkgQueryCallback
	{
		public abstract void onStart(int id);

		public abstract void onResult(int id, Collection<QueryResult> results, boolean done);

		public abstract boolean isCancelled();
	}

}
