/*
 * Both entry points build a MediationConfigServer for the given SDK version, config types and
 * channel. They attach an adapter around the caller's listener and start the request at once. The
 * style variant first switches the server to style mode with a user tag.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import android.content.Context;

/**
 * Starts one request to the ad config server (or the style config server) and hands each outcome
 * (-1 in progress, -100 failed, -200 ok) with the locally stored config to the listener.
 */
class MediationConfigManager {

    static void getCloudConfig(Context context, int sdkVersion, String[] configTypes, String channel,
                               MediationConfigProxySdk.OnConfigListener listener) {
        new MediationConfigServer(context, sdkVersion, configTypes, channel, toServerListener(listener)).doRequest();
    }

    static void getStyleCloudConfig(Context context, int sdkVersion, String[] configTypes, String channel,
                                    String userTag, MediationConfigProxySdk.OnConfigListener listener) {
        MediationConfigServer server = new MediationConfigServer(context, sdkVersion, configTypes, channel,
                toServerListener(listener));
        // Style mode must be set before doRequest so that the request already goes out in style
        // mode.
        server.setIsStyleServer(true, userTag);
        server.doRequest();
    }

    private static OnGetConfigListener toServerListener(final MediationConfigProxySdk.OnConfigListener listener) {
        // Forwards both overloads unchanged. The listener is captured as given, so a null listener
        // throws only when a result arrives.
        return new OnGetConfigListener() {
            @Override
            public void onGetConfig(String config, int errorCode, String errorMsg) {
                listener.onConfig(config, errorCode, errorMsg);
            }

            @Override
            public void onGetConfig(String config) {
                listener.onConfig(config);
            }
        };
    }
}
