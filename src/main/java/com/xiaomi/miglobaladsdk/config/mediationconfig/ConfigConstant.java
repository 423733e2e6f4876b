/*
 * Holds the endpoints for fetching DSP config and style config, each in a production and a staging
 * form. The staging host is decoded once when the class is initialized, and each staging path
 * matches its production path.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import com.xiaomi.utils.StringDecoder;

public class ConfigConstant {
    private ConfigConstant() {
    }

    //配置请求地址
    public static final String SDK_CONFIG_HOST = "https://config.adsdk.example/config/v2/getdspconfig";
    //广告样式平台
    public static final String SDK_STYLE_CONFIG_HOST = "https://config.adsdk.example/config/v2/getstyleconfig";

    //配置测试请求地址
    public static final String SDK_CONFIG_HOST_STAGING = "https://" + StringDecoder.decode("dGVzdC5hZC5pbnRsLnhpYW9taS5jb20=")
            + "/config/v2/getdspconfig";
    //广告样式测试平台
    public static final String SDK_STYLE_CONFIG_HOST_STAGING = "https://"
            + StringDecoder.decode("dGVzdC5hZC5pbnRsLnhpYW9taS5jb20=") + "/config/v2/getstyleconfig";
}
