/*
 * Supplies basic token request parameters; country, model and user id are read fresh on every
 * getter call rather than stored, while tagId is a plain public field.
 */
package com.xiaomi.miglobaladsdk.bid.bean;

import android.os.Build;

import com.xiaomi.utils.DeviceUtils;
import userinfo.UserIdManager;

/**
 * token请求基本参数实体类
 */
public class BidTokenBean {
    public String tagId;


    /**
     * 国家代码
     */
    public String getCountry() {
        return DeviceUtils.getCountry();
    }

    /**
     * 终端型号
     */
    public String getModel() {
        return Build.MODEL;
    }

    public String getUserId() {
        return UserIdManager.getInstance().getUserId();
    }

}
