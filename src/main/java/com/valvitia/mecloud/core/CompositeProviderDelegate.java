/*
 * Fans CloudProvider calls out to an ordered list of delegate providers, but only for URIs that
 * start with a prefix built from the configured user id. Each operation walks the list in order
 * and stops at the first result marked success; otherwise it returns whatever the last delegate
 * gave, or null when the list is empty. One shared instance is created lazily by getInstance from
 * the CloudConfig current at that moment, and setup runs at the end of construction with the same
 * context and config.
 */
package com.valvitia.mecloud.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valvitia.mecloud.CloudConfig;
import com.valvitia.mecloud.CloudProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class CompositeProviderDelegate implements CloudProvider {

    private static CompositeProviderDelegate instance;

    /**
     * Order matters: earlier delegates win, since every operation stops at the first successful
     * result.
     */
    private ArrayList<CloudProvider> delegates = new ArrayList<>();
    /**
     * Stays empty when no config or an empty user id is supplied, which makes isUnmatched reject
     * every URI.
     */
    private String uriPrefix = "";

    CompositeProviderDelegate(Context context, CloudConfig cloudConfig) {
        if (cloudConfig != null) {
            String userId = cloudConfig.getUserId();

            if (!TextUtils.isEmpty(userId)) {
                uriPrefix = "content://" + userId + "/" + "xiaomi_clean_cloud";
            }
        }

        // Called last, after uriPrefix is settled.
        setup(context, cloudConfig);
    }

    void setup(Context context, CloudConfig cloudConfig) {
    }

    // Only URIs under the configured prefix are passed on to the delegates
    private boolean isUnmatched(Uri uri) {
        if (TextUtils.isEmpty(uriPrefix)) {
            return true;
        }

        String uriString = uri.toString();

        // Plain string prefix test, so a URI whose last segment merely extends the cloud name with
        // extra letters also matches.
        return !uriString.startsWith(uriPrefix);
    }

    @Override
    public CloudProvider.TypeResult getFeatures(Uri uri) {
        if (isUnmatched(uri)) {
            return null;
        }

        Iterator<CloudProvider> iter = delegates.iterator();

        CloudProvider.TypeResult typeResult = null;

        while (iter.hasNext()) {
            CloudProvider next = iter.next();
            typeResult = next.getFeatures(uri);

            // A null or unsuccessful result does not stop the loop, but it is still kept and
            // returned if no later delegate succeeds.
            if (typeResult != null && typeResult.success) {
                break;
            }
        }

        return typeResult;
    }

    /**
     * Synchronised lazy singleton: only the first caller's context and the CloudFactory config at
     * that moment are used; later calls ignore their context argument and later config changes.
     */
    public static synchronized CompositeProviderDelegate getInstance(Context context) {
        if (instance == null) {
            instance = new CompositeProviderDelegate(context, CloudFactory.getCloudConfig());
        }

        return instance;
    }

    @Override
    public boolean getType(Uri uri) {
        if (isUnmatched(uri)) {
            return false;
        }

        Iterator<CloudProvider> iter = delegates.iterator();

        while (iter.hasNext()) {
            CloudProvider next = iter.next();
            // Unlike the other operations this returns a plain boolean, true as soon as any
            // delegate answers true.
            if (next.getType(uri)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public CloudProvider.QueryResult query(Uri uri, String[] projection, String selection,
                                           String[] selectionArgs, String sortOrder) {
        if (isUnmatched(uri)) {
            return null;
        }

        CloudProvider.QueryResult queryResult = null;

        Iterator<CloudProvider> iter = delegates.iterator();

        while (iter.hasNext()) {
            CloudProvider next = iter.next();

            queryResult = next.query(uri, projection, selection, selectionArgs, sortOrder);

            if (queryResult != null && queryResult.success) {
                break;
            }
        }

        return queryResult;
    }

    @Override
    public CloudProvider.InsertResult insert(Uri uri, ContentValues values) {
        if (isUnmatched(uri)) {
            return null;
        }

        CloudProvider.InsertResult insertResult = null;

        Iterator<CloudProvider> iter = delegates.iterator();

        while (iter.hasNext()) {
            CloudProvider next = iter.next();

            insertResult = next.insert(uri, values);

            if (insertResult != null && insertResult.success) {
                break;
            }
        }

        return insertResult;
    }

    @Override
    public CloudProvider.DeleteResult delete(Uri uri, String selection, String[] selectionArgs) {
        if (isUnmatched(uri)) {
            return null;
        }

        CloudProvider.DeleteResult deleteResult = null;

        Iterator<CloudProvider> iter = delegates.iterator();

        while (iter.hasNext()) {
            CloudProvider next = iter.next();

            deleteResult = next.delete(uri, selection, selectionArgs);

            if (deleteResult != null && deleteResult.success) {
                break;
            }
        }

        return deleteResult;
    }

    @Override
    public CloudProvider.UpdateResult update(Uri uri, ContentValues values,
                                            String selection, String[] selectionArgs) {
        if (isUnmatched(uri)) {
            return null;
        }

        CloudProvider.UpdateResult updateResult = null;

        Iterator<CloudProvider> iter = delegates.iterator();

        while (iter.hasNext()) {
            CloudProvider next = iter.next();

            updateResult = next.update(uri, values, selection, selectionArgs);

            if (updateResult != null && updateResult.success) {
                break;
            }
        }

        return updateResult;
    }

    @Override
    public CloudProvider.BatchResult bulkInsert(Uri uri, ContentValues[] values) {
        if (isUnmatched(uri)) {
            return null;
        }

        BatchResult bulkResult = null;

        Iterator<CloudProvider> iter = delegates.iterator();

        while (iter.hasNext()) {
            CloudProvider next = iter.next();

            // The same values array is passed to each delegate in turn until one reports success.
            bulkResult = next.bulkInsert(uri, values);

            if (bulkResult != null && bulkResult.success) {
                break;
            }
        }

        return bulkResult;
    }
}
