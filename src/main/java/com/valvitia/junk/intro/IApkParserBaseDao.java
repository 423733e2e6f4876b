/*
 * Store of parsed APK models keyed by path, supplied by the host: callers read the whole map,
 * write chosen paths back, and check isUpdateBlock.
 */
package com.valvitia.junk.intro;

import androidx.collection.ArrayMap;

import com.valvitia.junk.bean.APKModel;

import java.util.List;

/**
 * The host's cache of parsed APKs, by path.
 */
public interface IApkParserBaseDao {

    ArrayMap<String, APKModel> getAllApkCache();

    /** Stores the models of the given paths from the cache. */
    void updateCahce(ArrayMap<String, APKModel> cache, List<String> paths);

    boolean isUpdateBlock();
}
