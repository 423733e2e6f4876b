/*
 * Builds a bidding token by packing four fields of a BidTokenBean into a JSON string and passing
 * it, with the context, to BidderTokenProvider. Bid initialisation is left to the BidAdapter base
 * class.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bid.BidAdapter;
import com.xiaomi.miglobaladsdk.bid.BidCallback;
import com.xiaomi.miglobaladsdk.bid.bean.BidTokenBean;
import com.zeus.gmc.sdk.mobileads.columbus.bid.BidderTokenProvider;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumbusBidAdapter extends BidAdapter {
    private static final String TAG = "ColumbusBidAdapter";
    private static final String COUNTRY = "country";
    private static final String MODEL = "model";
    private static final String USERID = "userid";
    private static final String TAGID = "tagid";

    /**
     * 返回三方sdk的竞价token
     */
    @Override
    public String getBiddingToken(Context context, Object object) {
        // Any other argument, including null, gives null, and a JSONException while building the
        // object is logged and also gives null. The JSON has the keys "tagid", "userid", "model"
        // and "country".
        if (object instanceof BidTokenBean) {
            BidTokenBean bidTokenBean = (BidTokenBean) object;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(TAGID, bidTokenBean.tagId);
                jsonObject.put(USERID, bidTokenBean.getUserId());
                jsonObject.put(MODEL, bidTokenBean.getModel());
                jsonObject.put(COUNTRY, bidTokenBean.getCountry());
                return BidderTokenProvider.getBidToken(context, jsonObject.toString());
            } catch (JSONException e) {
                MLog.d(TAG, "get biddingToken failed");
            }
        }
        return null;
    }

    /**
     * 竞价方法
     *
     * @param context
     * @param serverExtras MiSdk提供的serverExtras参数信息
     * @param bidCallback  竞价回调
     */
    @Override
    public void initBid(Context context, Map<String, Object> serverExtras, BidCallback bidCallback) {
        // Only delegates to BidAdapter and adds no adapter-specific bid logic.
        super.initBid(context, serverExtras, bidCallback);
    }
}
