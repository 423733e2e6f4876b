/*
 * Routes content-provider style calls to two residual cache databases, one for directories and one
 * for packages. The constructor fills two parallel lists: the handler at index i serves the uri at
 * index i. Each uri is built with the helper's user id as the authority. findHandler picks the
 * handler of the first uri that is a prefix of the request. Each operation then wraps that
 * handler's result, or returns null when no uri matches.
 */
package com.xiaomi.mecloud.core.residual;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.CloudProvider;
import com.xiaomi.mecloud.core.base.DatabaseProviderBase;
import com.xiaomi.mecloud.core.base.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ResidualProvider implements CloudProvider {
	/**
	 * Raw lists kept in step: handlers and uris must be added in the same order, or findHandler
	 * returns the wrong handler.
	 */
	private ArrayList handlers;
	private ArrayList uris;

	public ResidualProvider(Context context, CleanCloudHelper helper) {
		this.handlers = new ArrayList(2);
		this.uris = new ArrayList(2);

		// With no helper or an empty user id, ResidualUris returns null, so both uri entries are
		// then null.
		String authority = null;
		if (helper != null) {
			authority = helper.getUserId();
		}

		this.handlers.add(new DirCacheHandler(context, helper));
		this.handlers.add(new PkgCacheHandler(context, helper));
		this.uris.add(ResidualUris.getDirCacheUri(authority));
		this.uris.add(ResidualUris.getPkgCacheUri(authority));
	}

	@Override
	public boolean isAvailable(Uri uri) {
		// Linear scan that stops at the first registered uri that is a prefix of the request.
		Iterator iterator = this.uris.iterator();

		Uri uri1;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			uri1 = (Uri) iterator.next();
		} while (!UriUtils.isUriPrefix(uri1, uri));

		return true;
	}

	public DatabaseProviderBase findHandler(Uri uri) {
		// i counts the uris skipped before the match and indexes handlers. A request under
		// residual_pkgcache fails the first uri, so i becomes 1 and the pkg cache handler is
		// returned.
		int i = 0;

		Iterator iterator = this.uris.iterator();

		Uri uri1;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			uri1 = (Uri) iterator.next();

			if (UriUtils.isUriPrefix(uri1, uri)) {
				break;
			}

			++i;
		} while (true);

		DatabaseProviderBase database;
		database = (DatabaseProviderBase) handlers.get(i);
		return database;
	}

	@Override
	public TypeResult getType(Uri uri) {
		DatabaseProviderBase database = findHandler(uri);
		TypeResult typeresult;

		if (database == null) {
			return null;
		}

		typeresult = new TypeResult();
		// success is set true whatever mime type the handler reports.
		typeresult.mimeType = database.getType(uri);
		typeresult.success = true;

		return typeresult;
	}

	@Override
	public QueryResult query(Uri uri, String []s, String s1, String []as, String s2) {
		DatabaseProviderBase handler;
		QueryResult queryresult;

		handler = findHandler(uri);
		
		if (handler == null) {
			return null;
		}

		queryresult = new QueryResult();
		queryresult.cursor = handler.query(uri, s, s1, as, s2);
		queryresult.success = true;
		return queryresult;
	}
	
	@Override
	public InsertResult insert(Uri uri, ContentValues contentvalues) {
		DatabaseProviderBase handler;
		InsertResult insertresult;

		handler = findHandler(uri);
		
		if (handler == null) {
			return null;
		}
		
		insertresult = new InsertResult();
		insertresult.uri = handler.insert(uri, contentvalues);
		insertresult.success = true;
		return insertresult;
	}
	
	@Override
	public DeleteResult delete(Uri uri, String s, String[] as) {
		DatabaseProviderBase handler;
		DeleteResult deleteresult;

		handler = findHandler(uri);
		
		if (handler == null) {
			return null;
		}
		
		deleteresult = new DeleteResult();
		deleteresult.count = handler.delete(uri, s, as);
		deleteresult.success = true;
		return deleteresult;
	}

	@Override
	public UpdateResult update(Uri uri, ContentValues contentvalues, String s, String[] as) {
		DatabaseProviderBase handler;
		UpdateResult updateresult;

		handler = findHandler(uri);
		
		if (handler == null) {
			return null;
		}
		
		updateresult = new UpdateResult();
		updateresult.count = handler.update(uri, contentvalues, s, as);
		updateresult.success = true;
		return updateresult;
	}
	
	@Override
	public BulkInsertResult bulkInsert(Uri uri, ContentValues[] acv) {
		DatabaseProviderBase handler;
		BulkInsertResult bulkinsertresult;
		handler = findHandler(uri);
		
		// The check is isAvailable rather than a null handler; both use the same prefix test, so a
		// handler was found whenever this passes.
		if (!isAvailable(uri)) {
			return null;
		}
		
		bulkinsertresult = new BulkInsertResult();
		bulkinsertresult.count = handler.bulkInsert(uri, acv);
		bulkinsertresult.success = true;
		return bulkinsertresult;
	}
	
	static class DirCacheHandler extends DatabaseProviderBase {
		ResidualDatabaseSource helper;

		public DirCacheHandler(Context context, CleanCloudHelper cleanCloudHelper) {
			super(context);
			// Turns on the base class's replace-on-insert mode for this handler.
			super.setReplaceOnInsert(true);
			// Each handler owns its own database source and file; this one uses
			// residual_dircache.db.
			helper = new ResidualDatabaseSource(context, cleanCloudHelper, "residual_dircache.db");
		}

		@Override
		public SQLiteDatabase openDatabase() {
			return helper.getDatabase();
		}

		@Override
		public String getTableName(Uri uri) {
			// The table is not fixed per handler; it comes from the last path segment of each
			// request uri.
			return UriUtils.lastSegment(uri);
		}

	}

	static class PkgCacheHandler extends DatabaseProviderBase {
		ResidualDatabaseSource helper;

		public PkgCacheHandler(Context context, CleanCloudHelper cleanCloudHelper) {
			super(context);
			super.setReplaceOnInsert(true);
			// Same setup as the dir cache, but backed by residual_pkgcache.db.
			this.helper = new ResidualDatabaseSource(context, cleanCloudHelper, "residual_pkgcache.db");
		}

		@Override
		public SQLiteDatabase openDatabase() {
			return helper.getDatabase();
		}

		@Override
		public String getTableName(Uri uri) {
			return UriUtils.lastSegment(uri);
		}

	}

}
