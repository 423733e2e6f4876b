/*
 * Reads, counts and clears search suggestion history held in other apps' content providers, and
 * opens search or YouTube settings screens. getSuggestions and getSuggestionCount first try a
 * provider's search_suggest_query path and fall back to its suggestions table. Before each query
 * they check the MIME type the provider reports, so only providers declaring the matching type are
 * queried. Clearing goes through SearchRecentSuggestions, either for a given authority or for two
 * fixed ones. The settings screens are launched through IntentUtils.startActivitySafely.
 */
package com.xiaomi.privacy.browser;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;

import com.xiaomi.packages.util.IntentUtils;
import com.xiaomi.packages.util.PackageInfoHelper;

import java.util.ArrayList;

public class SearchSuggestions {


	private Context context;
	public SearchSuggestions(Context context) {
		this.context = context;
	}

	/**
	 * Returns one string per row, taken from the suggestion query column or from the intent data
	 * column when the query column is absent. It returns null on a type mismatch, a null cursor or
	 * no rows; an exception returns whatever rows were collected before it.
	 */
	private ArrayList querySearchSuggest(String authority)
	{
		Uri uri = Uri.parse("content://" + authority +  "/search_suggest_query");
		String type = context.getContentResolver().getType(uri);
		if (type != null && type.equals("vnd.android.cursor.dir/vnd.android.search.suggest"))
		{
			ArrayList result = new ArrayList();
			Cursor cursor = null;
			try {
				// A single empty selection argument asks the provider for suggestions matching an
				// empty query.
				String[] selectionArgs = {""};
				cursor = context.getContentResolver().query(uri,
						null,
						null,
						selectionArgs,
						null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int index = cursor
								.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
						if (-1 == index) {
							index = cursor
									.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA);
						}
						do {
							if (index >= 0) {
								result.add(cursor.getString(index));
							}
						} while (cursor.moveToNext());

						return result;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			} finally {
				// This close also runs after the returns inside the try, so every exit releases
				// the cursor.
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}catch (Error e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Applies the same row-to-string rules as querySearchSuggest, but reads the suggestions table
	 * directly.
	 */
	private ArrayList querySuggestions(String authority)
	{
		Uri uri = Uri.parse("content://" + authority +  "/suggestions");
		String type = context.getContentResolver().getType(uri);
		if (type != null && type.equals("vnd.android.cursor.dir/suggestion"))
		{
			ArrayList result = new ArrayList();
			Cursor cursor = null;
			try {
				String[] selectionArgs = {"0"};
				cursor = context.getContentResolver().query(uri,
						new String[] { "_id",
								"query AS suggest_intent_query" },
						"_id > ?", selectionArgs,
						"_id ASC");

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int index = cursor
								.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
						if (-1 == index) {
							index = cursor
									.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA);
						}
						do {
							if (index >= 0) {
								result.add(cursor.getString(index));
							}
						} while (cursor.moveToNext());

						return result;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}catch (Error e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	public void clearSearchHistory()
	{
		Context context = this.context;

		try {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
					"com.android.vending.SuggestionsProvider", 1);
			suggestions.clearHistory();
			suggestions = new SearchRecentSuggestions(context,
					"com.google.android.finsky.RecentSuggestionsProvider", 1);
			suggestions.clearHistory();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean openSearchSettings()
	{
		Intent intent = new Intent(SearchManager.INTENT_ACTION_SEARCH_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return IntentUtils.startActivitySafely(context, intent);
	}

	public boolean openYoutubeUsageSettings()
	{
		int youtubeVersion = PackageInfoHelper.getVersionCode(context,
				"com.google.android.youtube");
		// Versions 3000 and up get the network usage action, versions below 2214 get the explicit
		// settings activity, and versions 2214 to 2999 launch nothing and return false.
		if (youtubeVersion >= 3000) {
			Intent intent = new Intent(
					"android.intent.action.MANAGE_NETWORK_USAGE");
			intent.setPackage("com.google.android.youtube");
			intent.addCategory("android.intent.category.DEFAULT");
			return IntentUtils.startActivitySafely(context, intent);
		} else if (youtubeVersion < 2214) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.google.android.youtube",
					"com.google.android.youtube.SettingsActivity"));
			intent.addCategory("android.intent.category.DEVELOPMENT_PREFERENCE");
			return IntentUtils.startActivitySafely(context, intent);
		}
		return false;
	}
	
	public ArrayList getSuggestions(String authority)
	{
		if (TextUtils.isEmpty(authority))
		{
			return null;
		}
		ArrayList result = querySearchSuggest(authority);
		// An empty list from the search path also triggers the fallback, so a provider with no
		// search suggestions still reports its stored table.
		if (result == null || result.isEmpty())
		{
			result = querySuggestions(authority);
		}
		return result;
	}
	public void clearAuthorityHistory(String authority) {
		// Only an IllegalArgumentException from clearHistory is caught; the constructor runs
		// outside the try.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
				context, authority, 1);
		try {
			suggestions.clearHistory();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	public int getSuggestionCount(String authority)
	{
		if (TextUtils.isEmpty(authority)) {
			// -1 signals an empty authority or that neither path produced a cursor; 0 is a real
			// empty result.
			return -1;
		}
		Uri uri = Uri.parse("content://" + authority + "/search_suggest_query");
		String type = context.getContentResolver().getType(uri);
		if (!TextUtils.isEmpty(type) && type.equals("vnd.android.cursor.dir/vnd.android.search.suggest")) {
			Cursor cursor = null;
			try {
				String[] selectionArgs = {""};
				cursor = context.getContentResolver().query(uri,
						null,
						null,
						selectionArgs,  
						null);
				// A null cursor or an exception here falls through to the suggestions table
				// instead of returning.
				if (cursor != null)
				{
					return cursor.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// fall back to the plain suggestions table when the search provider gave no count
		uri = Uri.parse("content://" + authority + "/suggestions");
		type = context.getContentResolver().getType(uri);
		if (!TextUtils.isEmpty(type) && type.equals("vnd.android.cursor.dir/suggestion")) {
			Cursor cursor = null;
			try {
				String[] selectionArgs = { "0" };
				cursor = context.getContentResolver().query(uri, new String[] { "_id", "query AS suggest_intent_query" }, "_id > ?", selectionArgs, "_id ASC");
				if (cursor == null)
				{
					return -1;
				}
				return cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return -1;
	}
}
