/*
 * Implemented by NativeAdLoader, whose getErrorCode returns the count of unexpired pooled ads.
 */
package com.xiaomi.miglobaladsdk.loader;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/**
 * Loader holding one native ad with its error code.
 */
public interface INativeAdLoader {

    INativeAd getNativeAd();

    int getErrorCode();
    void destroy();
}
