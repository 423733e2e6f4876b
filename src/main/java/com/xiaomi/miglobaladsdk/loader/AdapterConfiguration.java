/*
 * Contract for adapters: supply a key-to-class map and start the network from a context and a
 * parameter map.
 */
package com.xiaomi.miglobaladsdk.loader;

import android.content.Context;

import java.util.Map;

public interface AdapterConfiguration {

    Map<String, String> getAdapterMap();

    void initializeNetwork(Context context, Map<String, Object> params);
}
