// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.common;

import java.util.List;

/** The app-store facts of an app-install ad (the stand-in's ads have none). */
public class GetappsAppInfo {
    private List<String> intltags;
    private String categoryname;
    private String ratingscore;
    private String downloadcount;
    private String topkey;
    private String publishername;
    private String apkupdatetime;

    public List<String> getIntltags() {
        return intltags;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public String getRatingscore() {
        return ratingscore;
    }

    public String getDownloadcount() {
        return downloadcount;
    }

    public String getTopkey() {
        return topkey;
    }

    public String getPublishername() {
        return publishername;
    }

    public String getApkupdatetime() {
        return apkupdatetime;
    }
}
