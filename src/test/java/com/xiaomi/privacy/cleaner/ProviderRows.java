/*
 * Helpers that write rows into the providers the privacy scans read. They cover SMS, call log and
 * browser rows, plus a notes package with a recent-search provider and suggestions stored in it.
 * Everything goes through the application's content resolver, so the matching provider must
 * already be registered. installNotes must run before suggestion, because suggestion writes to the
 * provider installNotes creates.
 */
package com.xiaomi.privacy.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Rows of the host's providers that the privacy scans read, and the notes app whose search suggestions they find. */
public class ProviderRows {

    public static void sms(int thread, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("thread_id", thread);
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/"), values);
    }

    /**
     * Writes one call-log row with the number and time, with type fixed to 1.
     */
    public static void call(String number, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("type", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** A row of the browser provider's table; a bookmarks row is titled with its value. */
    public static void browserRow(String table, String column, String value, int visits, int bookmark) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Only bookmarks rows get title, visits and bookmark; a row for any other table holds just
        // the given column. visits and bookmark are ignored outside bookmarks.
        if (table.equals("bookmarks")) {
            values.put("title", value);
            values.put("visits", visits);
            values.put("bookmark", bookmark);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://browser/" + table), values);
    }

    /** Installs com.example.notes with its recent-search provider (SearchHistoryCleanerTest.NotesSuggestions) and creates it. */
    public static void installNotes() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = SearchHistoryCleanerTest.AUTHORITY;
        provider.packageName = "com.example.notes";
        provider.name = SearchHistoryCleanerTest.NotesSuggestions.class.getName();
        provider.enabled = true;
        provider.exported = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.notes";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = "com.example.notes";
        // The provider and the package share one ApplicationInfo, so the provider reports the same
        // package as the installed package.
        provider.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[]{provider};
        // The package is installed before the provider is created, so a package query lists its
        // provider while the provider answers queries.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
        // Creating the provider with this ProviderInfo registers it under AUTHORITY, so resolver
        // calls to that authority reach it.
        Robolectric.buildContentProvider(SearchHistoryCleanerTest.NotesSuggestions.class).create(provider);
    }

    /** A recent search of the notes app, as its provider records it. */
    public static void suggestion(String query) {
        ContentValues values = new ContentValues();
        values.put("display1", query);
        values.put("query", query);
        // Each suggestion is stamped with the current time.
        values.put("date", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://" + SearchHistoryCleanerTest.AUTHORITY + "/suggestions"), values);
    }
}
