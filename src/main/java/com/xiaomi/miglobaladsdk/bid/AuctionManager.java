/*
 * Coordinates one bid round and its follow-up notifications. bid hands the stored config items and
 * drop controller to a BidRequest that is created on first use. The result comes back through a
 * BidRequestCallback and becomes bidSuccess or bidFailed on the caller's BidCallback. After the
 * auction, notifyDisplay posts the shown price to the bid notify endpoint, while notifyWin and
 * notifyLose fill price macros in the first bid's burl or lurl and fire a GET. Callers can keep
 * responses in a map keyed by request id, which they fill and clear themselves.
 */
package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.AdServerSettings;
import com.xiaomi.miglobaladsdk.ErrorCode;
import com.xiaomi.miglobaladsdk.bid.bean.BidDataBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.MathUtil;
import com.xiaomi.utils.NetworkRequestUtil;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ads.nativead.SmartDropController;

import model.Item;

public class AuctionManager {
    /**
     * Macros replaced in the bid's win and loss URLs; the loss macro is only replaced when the
     * price macro is also present.
     */
    private static final String AUCTION_LOSE = "${AUCTION_LOSS}";
    private static final String AUCTION_PRICE = "${AUCTION_PRICE}";
    private static final String TAG = "AuctionManager";
    /**
     * Created on the first bid and reused, so its in-flight flag blocks overlapping bids made
     * through this manager.
     */
    private BidRequest mBidRequest;
    private List<Item> mConfigBeans = new ArrayList<>();
    /**
     * Responses keyed by request id; only setBidResponse adds entries and only removeBidResponse
     * drops them.
     */
    private Map<String, BidResponse> mBidResponseData = new HashMap<>();
    private SmartDropController mSmartDrop;

    /**
     * Carries BidRequest's result back to this class; a null response means failure with the given
     * error code.
     */
    interface BidRequestCallback {
        void requestFinished(BidResponse bidResponse, BidCallback callback, int errorCode);
    }

    /**
     * Picks the first bid of the response; returns null for a null response or a missing or empty
     * bid list.
     */
    private BidDataBean getBidDataBean(BidResponse bidResponse) {
        if (bidResponse == null) {
            return null;
        }
        BidDataBean bidDataBean = null;
        ArrayList<BidDataBean> bidDataBeans = bidResponse.getBids();
        if (bidDataBeans != null && !bidDataBeans.isEmpty()) {
            bidDataBean = bidDataBeans.get(0);
        }
        return bidDataBean;
    }

    /**
     * Fires a GET for a win or loss URL; the outcome is only logged in debug mode, and nothing is
     * retried or returned.
     */
    private void performRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        NetworkRequestUtil.sendGet(url, null, new NetworkRequestUtil.ResponseListener() {

            @Override
            public void onResponse(int statusCode, final HashMap<String, String> headers, final InputStream inputStream, final String contentCharset, final long contentLength) {
                if (MLog.isDebugOn()) {
                    MLog.d(TAG, "bid-> notifyDisplay  onResponse :" + statusCode);
                }
            }

            @Override
            public void onError(int statusCode, ErrorCode errorCode) {
                if (MLog.isDebugOn()) {
                    MLog.d(TAG, "bid-> notifyDisplay  onError :" + statusCode);
                }
            }
        });
    }

    /**
     * 从ssp发起bid请求，bid server返回竞价成功失败及结果
     */
    private void requestBidServer(Context context, final Item dspItem, final BidCallback callback) {
        if (mBidRequest == null) {
            mBidRequest = new BidRequest();
        }
        // The config items and drop controller are handed over before every request, so changes
        // made through the setters apply from the next bid on.
        mBidRequest.setConfigBeans(mConfigBeans);
        mBidRequest.setSmartDrop(mSmartDrop);
        mBidRequest.requestBidServer(context, dspItem, callback, new BidRequestCallback() {
            @Override
            public void requestFinished(BidResponse response, BidCallback callback, int errorCode) {
                // BidRequest passes 1 when the body could not be parsed into a response and -1 for
                // a transport error.
                if (response == null) {
                    callback.bidFailed(errorCode);
                } else {
                    callback.bidSuccess(response);
                }
            }
        });
    }

    /**
     * If a previous bid is still in flight, BidRequest drops this call and the callback is never
     * invoked.
     */
    public void bid(Context context, final Item dspItem, BidCallback callback) {
        requestBidServer(context, dspItem, callback);
    }

    public BidResponse getBidResponse(String key) {
        return mBidResponseData.get(key);
    }

    /**
     * Returns BidRequest's live list of items dropped during the last bid assembly, or null before
     * the first bid.
     */
    public ArrayList getSmartList() {
        return mBidRequest != null ? mBidRequest.getSmartDropList() : null;
    }

    /**
     * 竞价成功后在真实广告展示时，通知bidserver，本次展示dsp及展示的价格
     */
    public void notifyDisplay(BidResponse bidResponse, String key, String winBidder) {
        // key must not be null; the comparison ignores case, so "ABC" and "abc" count as the same
        // bidder.
        boolean isShowingDsp = key.equalsIgnoreCase(winBidder);
        ArrayList<BidDataBean> bidDataBeans = bidResponse.getBids();
        if (bidDataBeans == null || bidDataBeans.isEmpty()) {
            MLog.d(TAG, "bid-> notifyDisplay bids data is null");
            return;
        }
        BidDataBean bidDataBean = bidDataBeans.get(0);
        double dspPrice = bidDataBean.getPrice(); //dsp的原价格

        // Example: a price of 2.5 shown by the winning bidder is reported as 250.0.
        double lastPrice = dspPrice * 100; //最终上报价格
        // The price is reported in cents. When another ad is shown, it is first inflated by 1% to
        // 20% and rounded to 2 decimals.
        if (!isShowingDsp) {
            //取大于dsp price的随机值，保留小数点后2位
            try {
                // If this returns 1.1 for a price of 2.5, the product 2.75 is formatted as "2.75",
                // parsed back and multiplied to 275.0.
                double temp = MathUtil.randomBetween(1.01, 1.2);
                lastPrice = Double.valueOf(temp * dspPrice);
                NumberFormat number = NumberFormat.getNumberInstance(Locale.US);
                number.setMaximumFractionDigits(2); //保留2位小数点
                lastPrice = Double.valueOf(number.format(lastPrice)) * 100;
            } catch (Exception e) {
                // Any formatting or parsing failure ends the notification without sending
                // anything.
                MLog.d(TAG, "bid-> handler bidreponse failed, stop notifyDisplay");
                return;
            }
        }
        if (MLog.isDebugOn()) {
            MLog.d(TAG, "bid->isShowingDspName :" + key + "   winbidder：" + winBidder);
            MLog.d(TAG, "bid->notifyDisplay lastPrice = " + lastPrice);
            MLog.d(TAG, "bid->notifyDisplay start request");
        }

        String urlHead = AdServerSettings.resolve(ConstantManager.getInstace().issUseStaging() ?
                Commons.getRequestUrl("http://", "test.", "ad.intl.adservice.example/", "bid/notify") :
                Commons.getRequestUrl("https://", "api.", "ad.intl.adservice.example/", "bid/notify"));
        StringBuilder postUrl = new StringBuilder(urlHead + "?");
        Map<String, String> params = new HashMap<String, String>();
        params.put("auction_id", bidResponse.getRequestId());
        // Appended as a double string, for example "250.0".
        params.put("clearing_price_cents", lastPrice + "");
        params.put("notification_data", bidDataBean.getNotification_data());
        // When another ad is shown, the name is the literal "dsp" instead of the winner.
        params.put("name", isShowingDsp ? winBidder : "dsp");
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        // The four entries come out in HashMap order, each followed by '&'.
        for (Map.Entry<String, String> entry : entrys) {
            postUrl.append(entry.getKey());
            postUrl.append("=");
            postUrl.append(entry.getValue());
            postUrl.append("&");
        }

        // The map is never empty, so there is always a trailing '&' to strip.
        String requestUrl = postUrl.toString();
        //删除最后一个&符号
        requestUrl = requestUrl.substring(0, requestUrl.length() - 1);
        MLog.d(TAG, "bid->notifyDisplay  url：", requestUrl);
        // Sent with no body; all data travels in the query string and the reply is only logged.
        NetworkRequestUtil.sendPost(requestUrl, null, null, new NetworkRequestUtil.ResponseListener() {

            @Override
            public void onResponse(int statusCode, final HashMap<String, String> headers, final InputStream inputStream, final String contentCharset, final long contentLength) {
                if (MLog.isDebugOn()) {
                    String res = NetworkRequestUtil.streamToString(inputStream, contentCharset);
                    MLog.d(TAG, "bid-> notifyDisplay  onResponse " + res);
                }
            }

            @Override
            public void onError(int statusCode, ErrorCode errorCode) {
                MLog.d(TAG, "bid-> notifyDisplay  onError " + statusCode);
            }
        });
    }

    public void notifyLose(BidResponse bidResponse, String dspName, int reason) {
        // Loss notices only go out for dsp names beginning with "mt"; all others are ignored.
        if (TextUtils.isEmpty(dspName) || !dspName.startsWith("mt")) {
            MLog.d(TAG, "not mt");
            return;
        }
        BidDataBean bidDataBean = getBidDataBean(bidResponse);
        if (bidDataBean == null) {
            return;
        }
        // The reported loss price is the first bid's price plus 0.1, e.g. 2.0 becomes "2.1".
        double price = bidDataBean.getPrice() + 0.1;
        String lurl = bidDataBean.getLurl();
        // Without the price macro the lurl is not requested at all, even if it holds the
        // loss-reason macro.
        if (!TextUtils.isEmpty(lurl) && lurl.contains(AUCTION_PRICE)) {
            lurl = lurl.replace(AUCTION_PRICE, String.valueOf(price)).replace(AUCTION_LOSE, String.valueOf(reason));
            performRequest(lurl);
        }
    }

    /**
     * 告诉dsp竞价成功并回传竞胜价格
     */
    public void notifyWin(BidResponse bidResponse, String dspName) {
        // 回传burl
        if (TextUtils.isEmpty(dspName) || !dspName.startsWith("mt")) {
            MLog.d(TAG, "not mt");
            return;
        }
        BidDataBean bidDataBean = getBidDataBean(bidResponse);
        if (bidDataBean == null) {
            return;
        }
        // Unlike notifyLose, the win URL carries the bid price unchanged.
        double price = bidDataBean.getPrice();
        String burl = bidDataBean.getBurl();
        if (!TextUtils.isEmpty(burl) && burl.contains(AUCTION_PRICE)) {
            burl = burl.replace(AUCTION_PRICE, String.valueOf(price));
            performRequest(burl);
        }
    }

    public void removeBidResponse(String rid) {
        mBidResponseData.remove(rid);
    }

    public void setBidResponse(String rid, BidResponse response) {
        mBidResponseData.put(rid, response);
    }

    /**
     * Copies the items, so later changes to the caller's list do not affect the next bid.
     */
    public void setConfigBeans(List<Item> configBeans) {
        mConfigBeans.clear();
        mConfigBeans.addAll(configBeans);
    }

    public void setSmartDrop(SmartDropController smartDrop) {
        mSmartDrop = smartDrop;
    }
}
