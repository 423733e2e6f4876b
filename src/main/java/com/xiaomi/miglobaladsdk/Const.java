/*
 * Gathers the SDK's shared constants: config-type code sets, server host names, short network and
 * placement keys, request field names, time units and per-network cache lifetimes in milliseconds.
 * A few static helpers sit on top of these values: getDomainList builds the host list, getDspKey
 * swaps a network key for a local variant by type, and isFaceBook tests a key's prefix. Nothing
 * here holds mutable state, although the public String arrays can still have their elements
 * overwritten by any caller.
 */
package com.xiaomi.miglobaladsdk;

import java.util.ArrayList;
import java.util.List;

public final class Const {
    /**
     * Style settings use type "6", which CONFIG_TYPE_ALL leaves out, so asking for all config
     * types does not include style settings.
     */
    public static final String[] CONFIG_STYLE_SETTINGS = {"6"};
    /**
     * Combines the single-type sets declared below ("1", "3", "4", "5") with "7", which otherwise
     * appears only in CONFIG_TYPE_INIT.
     */
    public static final String[] CONFIG_TYPE_ALL = {"1", "3", "4", "5", "7"};
    public static final String AD_CONFIG_HOST_DESTINATION = "api.adconfig.example";
    public static final String CHANNEL = "overseaSdkAd";
    public static final int DEFAULT_AD_SIZE = 1;
    public static final int DEFAULT_INT_VALUE = -1;
    public static final long DEFAULT_LONG_VALUE = -1L;
    public static final String DEFAULT_USERINFO = "alpha";
    /**
     * Separator used when DSP names are joined or split into parts.
     */
    public static final String DSP_NAME_SPILT = "_";
    public static final int DEFAULT_DSP_PARALLELISM_DEGREE = -1;
    public static final String TAG = "MIADSDK";
    public static final String TEST_AD_CONFIG_HOST_DESTINATION = "test.adconfig.example";
    public static final String VALUE_APP_KEY = "MiAdSdk_i18n";
    public static final int VERSION = 501600;
    public static final String KEY_AB = "ab";
    public static final String KEY_AB_APP_OPEN = "abo";
    public static final String KEY_AB_BANNER = "abb";
    public static final String KEY_AB_INTERSTITIAL = "abi";
    public static final String KEY_AB_NATIVE_BANNER = "abnb";
    public static final String KEY_AB_REWARDED_VIDEO = "abr";
    public static final String KEY_AC_BANNER = "acb";
    public static final String KEY_AC_INTERSTITIAL = "aci";
    public static final String KEY_AC_REWARDED_VIDEO = "acr";
    public static final String KEY_ADSENSE_BANNER = "asb";
    public static final String KEY_AL = "al";
    public static final String KEY_AL_BANNER = "alb";
    public static final String KEY_AL_INTERSTITIAL = "ali";
    public static final String KEY_AL_REWARDED_VIDEO = "alr";
    public static final String KEY_AMZ_BANNER = "azb";
    public static final String KEY_AMZ_INTERSTITIAL = "azi";
    public static final String KEY_AMZ_VIDEO_INTERSTITIAL = "aziv";
    public static final String KEY_APP = "app";
    public static final String KEY_AS = "as";
    public static final String KEY_AZ = "az";
    /**
     * Map key under which a cache lifetime is read or written, not a duration itself.
     */
    public static final String KEY_CACHETIME = "cacheTime";
    public static final String KEY_CB = "cb";
    public static final String KEY_CB_INTERSTITIAL = "cbi";
    public static final String KEY_CB_REWARDED_VIDEO = "cbr";
    public static final String KEY_CT = "ct";
    public static final String KEY_DISABLE_LIST = "disableList";
    public static final String KEY_FB = "fb";
    public static final String KEY_FB_B = "fb_b";
    public static final String KEY_FB_BANNER = "fbb";
    public static final String KEY_FB_H = "fb_h";
    public static final String KEY_FB_INSTREAM = "fbis";
    public static final String KEY_FB_INTERSTITIAL = "fbi";
    public static final String KEY_FB_L = "fb_l";
    public static final String KEY_FB_NATIVE_BANNER = "fbnb";
    public static final String KEY_FB_REWARDED_VIDEO = "fbr";
    public static final String KEY_GOOGLE_AUDIO = "gga";
    public static final String KEY_GOOGLE_INSTREAM = "gis";
    public static final String KEY_IRS = "irs";
    public static final String KEY_IRS_BANNER = "irsb";
    public static final String KEY_IRS_INTERSTITIAL = "irsi";
    public static final String KEY_IRS_REWARDED_VIDEO = "irsr";
    public static final String KEY_KEYWORDS = "keywords";
    public static final String KEY_LASTMODIFIED = "lastmodified";
    public static final String KEY_LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MI = "mi";
    public static final String KEY_MI_BANNER = "mib";
    public static final String KEY_MI_INTERSTITIAL = "mii";
    public static final String KEY_MI_LOCAL = "mi_local";
    public static final String KEY_MI_NATIVE_BANNER = "minb";
    public static final String KEY_MI_REWARDED_VIDEO = "mir";
    public static final String KEY_MP = "mp";
    public static final String KEY_MP_BANNER = "mpb";
    public static final String KEY_MP_INTERSTITIAL = "mpi";
    public static final String KEY_MP_NATIVE_BANNER = "mpnb";
    public static final String KEY_MP_REWARDED_VIDEO = "mpr";
    public static final String KEY_MSA_LOCAL = "msa_local";
    public static final String KEY_MT = "mt";
    public static final String KEY_MT_BANNER = "mtb";
    public static final String KEY_MT_INTERSTITIAL = "mti";
    public static final String KEY_MT_NATIVE_BANNER = "mtnb";
    public static final String KEY_MT_REWARDED_VIDEO = "mtr";
    public static final String KEY_PG = "pg";
    public static final String KEY_PG_APP_OPEN = "pgo";
    public static final String KEY_PG_BANNER = "pgb";
    public static final String KEY_PG_INTERSTITIAL = "pgi";
    public static final String KEY_PG_REWARDED_VIDEO = "pgr";
    public static final String KEY_REQUEST_APPKEY = "appKey";
    public static final String KEY_REQUEST_CLIENTINFO = "clientInfo";
    public static final String KEY_REQUEST_VERSION = "version";
    public static final String KEY_STATUS = "status";
    public static final String KEY_STYLE_LIST = "styleList";
    public static final String KEY_TJ = "tj";
    public static final String KEY_TJ_INTERSTITIAL = "tji";
    public static final String KEY_TJ_REWARDED_VIDEO = "tjr";
    public static final String KEY_TT_AUDIO = "tta";
    public static final String KEY_UT = "ut";
    public static final String KEY_UT_BANNER = "utb";
    public static final String KEY_UT_INTERSTITIAL = "uti";
    public static final String KEY_UT_REWARDED_VIDEO = "utr";
    /**
     * Has the same text as KEY_REQUEST_VERSION, so either constant addresses the same map or JSON
     * field.
     */
    public static final String KEY_VERSIONCODE = "version";
    public static final String KEY_VG = "vg";
    public static final String KEY_VG_INTERSTITIAL = "vgi";
    public static final String KEY_VG_REWARDED_VIDEO = "vgr";
    public static final String KEY_YD = "yd";
    public static final String KEY_YD_NATIVE_BANNER = "ydnb";

    public static final long ONE_MINUTE = 60000;
    public static final long ONE_SECOND = 1000;
    /**
     * Works out to 3,600,000 ms, the same figure the cacheTime constants write out directly.
     */
    public static final long ONE_HOUR = 60 * ONE_MINUTE;

    public static final int ADMOB_PT = 3;
    public static final int ADMOB_PT_NULL = 4;

    /**
     * Cache lifetimes in milliseconds, where 3,600,000 is one hour and 60,000 is one minute.
     */
    public final static class cacheTime {
        public static final long ADCOLONY = 3600000;
        /**
         * Four hours: 4 × 3,600,000 = 14,400,000 ms.
         */
        public static final long ADMOB_APP_OPEN = 4 * 3600000;
        /**
         * Forty-eight minutes: 48 × 60,000 = 2,880,000 ms, which differs from PANGLE_OPEN's
         * forty-eight hours.
         */
        public static final long ADSENSE = 48 * 60000;
        public static final long CHARTBOOST = 3600000;
        public static final long MOPUB = 3600000;
        public static final long PANGLE = 3600000;
        /**
         * Forty-eight hours: 48 × 3,600,000 = 172,800,000 ms. This is computed in int arithmetic
         * before widening to long, which still fits below the int limit of about 2.147 billion.
         */
        public static final long PANGLE_OPEN = 48 * 3600000;
        public static final long TAPJOY = 3600000;
        public static final long TRITON = 3600000;
        public static final long VUNGLE = 3600000;
        public static final long admob = 3600000;
        /**
         * Thirty minutes, half the one-hour default used by most entries here.
         */
        public static final long facebook = 1800000;
        public static final long facebook_rewarded_video = 3600000;
        public static final long google = 3600000;
        public static final long ironsource = 3600000;
        /**
         * Forty minutes: 40 × 60,000 = 2,400,000 ms.
         */
        public static final long mi = 40 * 60000;
        /**
         * Thirty minutes, the same value as facebook, so that entry sits exactly at this floor.
         */
        public static final long min_cache_time = 30 * 60000;
    }

    public enum AdType {
        NATIVE,
        BANNER,
        VIDEO,
        INTERSTITIAL
    }

    // type: 1 dsp config
    public static final String[] CONFIG_TYPE_DSP = {"1"};

    /**
     * Requested at initialisation: the DSP config ("1") together with type "7".
     */
    public static final String[] CONFIG_TYPE_INIT = {"1", "7"};

    // type: 3:  report config
    public static final String[] CONFIG_TYPE_REPORT = {"3"};

    // type: 4: log events config
    public static final String[] CONFIG_TYPE_LOGEVENTS = {"4"};

    // type: 5 other settings
    public static final String[] CONFIG_TYPE_SETTINGS = {"5"};

    /**
     * Returns a new mutable list on each call, with the production host first and the test host
     * second, so callers that try hosts in order reach production first.
     */
    public static List<String> getDomainList() {
        List domainList = new ArrayList<String>();
        domainList.add(AD_CONFIG_HOST_DESTINATION);
        domainList.add(TEST_AD_CONFIG_HOST_DESTINATION);
        return domainList;
    }

    /**
     * Type 1 maps to KEY_MI_LOCAL and type 2 to KEY_MSA_LOCAL regardless of dspKey. For example,
     * getDspKey("mi", 1) gives "mi_local", while any other type, such as 0, returns dspKey
     * unchanged, even if it is null.
     */
    public static String getDspKey(String dspKey, int type) {
        if (type == 1)
            return KEY_MI_LOCAL;
        if (type == 2)
            return KEY_MSA_LOCAL;
        return dspKey;
    }

    /**
     * Null gives false. Otherwise the key is lowercased and prefix-matched against "fb", so "FBB",
     * "fb_h" and "fbnb" all count, as does any other key that starts with those two letters.
     */
    public static boolean isFaceBook(String key) {
        if (key == null) {
            return false;
        }

        return key.toLowerCase().startsWith(KEY_FB);
    }
}
