package com.xiaomi.miglobaladsdk.config.mediationconfig;

/**
 * MediationConfigServer calls only the three-argument onGetConfig; config is null while the code
 * is -1.
 */
public interface OnGetConfigListener {

    /**
     * 获取配置回调接口
     *
     * @param config    json格式，返回本地的配置项
     * @param errorCode 错误码：-1请求中，-100请求失败，-200获取配置成功
     * @param errorMsg  提示信息，对应错误码
     */
    void onGetConfig(String config, int errorCode, String errorMsg);

    /**
     * 回调接口，只返回配置项
     *
     * @param config json的配置结果
     */
    void onGetConfig(String config);
}
