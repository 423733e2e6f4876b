/*
 * Maps dsp keys to adapter beans that hold an adapter class name and a type. Each lookup cuts the
 * key at its first underscore, so a key such as "fbb_11_22" resolves through its prefix "fbb".
 * Unknown or empty keys give an empty string from the name and type getters.
 */
package com.xiaomi.miglobaladsdk.bid;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bid.bean.BidAdapterBean;

import java.util.HashMap;
import java.util.Map;

public class BidAdapterUtil {
    private static final String TAG = "BidAdapterUtil";
    //Bid adapter对象
    public static final Map<String, BidAdapterBean> mBidAdapterMap = new HashMap<>();

    static {
        //Advertising Adapters
        //add FBAudienceNetwork Adapters
        BidAdapterBean fbBean = new BidAdapterBean("com.xiaomi.mobileads.facebook.FacebookBidAdapter", "fb");
        // Several key prefixes share one bean, so they all resolve to the same adapter class and
        // type.
        mBidAdapterMap.put("fb", fbBean);
        mBidAdapterMap.put("fbb", fbBean);
        mBidAdapterMap.put("fbi", fbBean);
        mBidAdapterMap.put("fbr", fbBean);
        mBidAdapterMap.put("fbis", fbBean);

        //add columbus Adapters
        BidAdapterBean miBean = new BidAdapterBean("com.xiaomi.mobileads.columbus.ColumbusBidAdapter", "mi");
        mBidAdapterMap.put("mi", miBean);
        mBidAdapterMap.put("mib", miBean);
        mBidAdapterMap.put("mii", miBean);
        mBidAdapterMap.put("mir", miBean);

        //add mytarget Adapters
        BidAdapterBean mtBean = new BidAdapterBean("com.xiaomi.mobileads.mytarget.MyTargetBidAdapter", "mt");
        mBidAdapterMap.put("mt", mtBean);
        mBidAdapterMap.put("mtb", mtBean);
        mBidAdapterMap.put("mti", mtBean);
        mBidAdapterMap.put("mtr", mtBean);
    }

    private BidAdapterUtil() {
    }

    /**
     * Returns "" rather than null when no bean matches, which BidRequest checks with
     * TextUtils.isEmpty before creating anything.
     */
    public static String getAdapterName(String Key) {
        //fbb_11_22\b.zip
        BidAdapterBean adapterBean = getBidAdapterBean(Key);
        if (adapterBean == null) {
            return "";
        }
        return adapterBean.mAdapterName;
    }

    /**
     * May return null for an unknown prefix or for a null or empty key.
     */
    public static BidAdapterBean getBidAdapterBean(String Key) {
        String realName = getRealName(Key);
        return mBidAdapterMap.get(realName);
    }

    /**
     * Keys without an underscore are used whole; a key made only of underscores splits into an
     * empty array and yields null.
     */
    private static String getRealName(String fileName) {
        //fbb_11_22\b.zip
        String realName = null;
        try {
            if (!TextUtils.isEmpty(fileName)) {
                String[] strs = fileName.split("_");
                if (strs.length != 0) {
                    realName = strs[0];
                } else {
                    MLog.d(TAG, fileName + "spilt error");
                }
            }

        } catch (Exception ex) {
            MLog.d(TAG, "getRealName exception " + ex.getMessage());
        }
        return realName;
    }

    /**
     * @return the adapter type of the key, or an empty string if there is no adapter for it
     */
    public static String getType(String Key) {
        BidAdapterBean adapterBean = getBidAdapterBean(Key);
        if (adapterBean == null) {
            return "";
        }
        return adapterBean.mType;
    }
}
