/*
 * Indicator styles; CircleIndicator picks one by ordinal from XML.
 */
package com.xiaomi.miglobaladsdk.nativead.view;

public enum IndicatorType {
    /**
     * 普通类型
     */
    NROMAL,
    /**
     * 圆到长方形
     */
    CIRTORECT,

    /**
     * 普通大小不一缩放指示器
     */
    SCALE,
    UNKNOWN
}
