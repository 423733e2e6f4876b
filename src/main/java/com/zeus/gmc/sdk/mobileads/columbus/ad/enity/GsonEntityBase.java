/*
 * Abstract root for Gson entities; each subclass supplies getTag.
 */
package com.zeus.gmc.sdk.mobileads.columbus.ad.enity;

/**
 * Base of the SDK's Gson entities: each names itself by a tag.
 */
public abstract class GsonEntityBase {
    protected abstract String getTag();
}
