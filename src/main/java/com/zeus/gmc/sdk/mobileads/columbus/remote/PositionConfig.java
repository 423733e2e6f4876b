/*
 * Gson-mapped entity holding an ad tag id and its list of ad positions, read from the JSON keys
 * "adPosition" and "tagId"; getTag supplies a fixed tag name to the base class.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote;

import com.zeus.gmc.sdk.mobileads.columbus.ad.enity.GsonEntityBase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PositionConfig extends GsonEntityBase {
    private static final double GSON_CONTENT_VERSION = 1.0;
    private static final String TAG_NAME = "PositionConfig";

    /**
     * The JSON key is singular while the field is a list, so the payload must carry an array of
     * integers under "adPosition".
     */
    @SerializedName("adPosition")
    @Expose
    private List<Integer> adPositions;
    @SerializedName("tagId")
    @Expose
    private String tagId;

    public List<Integer> getAdPositions() {
        return adPositions;
    }

    public String getTagId() {
        return this.tagId;
    }

    @Override
    protected String getTag() {
        return TAG_NAME;
    }
}
