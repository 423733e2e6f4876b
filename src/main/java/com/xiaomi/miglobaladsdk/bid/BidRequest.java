/*
 * Builds and sends one server-side auction request and parses its answer. requestBidServer gathers
 * the query parameters: client info with the impression request, a JSON array of per-dsp bidding
 * tokens from the eligible config items, fixed version fields, and a signature over all of them.
 * The JSON reply must carry a zero code; it then becomes a BidResponse with a sorted dsp list and
 * the bid entries, which goes to the AuctionManager callback. Config items and the smart-drop
 * controller are set beforehand, the drop list is rebuilt on every request, and mIsLoading allows
 * at most one request in flight per instance.
 */
package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.AdServerSettings;
import com.xiaomi.miglobaladsdk.ErrorCode;
import com.xiaomi.miglobaladsdk.bid.bean.BidDataBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;
import com.xiaomi.miglobaladsdk.bid.bean.BidTokenBean;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoaderFactory;
import com.xiaomi.miglobaladsdk.report.AdReportBean;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.NetworkRequestUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.nativead.DspHelper;
import ads.nativead.SmartDropController;

import model.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dislike.DislikeHelper;

import http.NameValuePair;

import client.ClientInfo;

public class BidRequest {
    private static final String TAG = "BidRequest";

    /**
     * Own copy of the config items; setConfigBeans replaces it wholesale, and it is also passed to
     * DspHelper when the parsed dsp list is ordered.
     */
    private List<Item> mConfigBeans = new ArrayList<>();
    /**
     * Set before a request is sent and cleared only after the response or error callback has run.
     */
    private boolean mIsLoading;
    /**
     * Passed as the error code when the reply body cannot be parsed into a response.
     */
    public static final int BID_REQUEST_CODE_NO_FILL = 1; //竞价服务器返回的无广告错误码
    /**
     * Dsp keys skipped by the smart-drop controller in the latest assembly; callers get this same
     * list object, not a copy.
     */
    private ArrayList mSmartDropList = new ArrayList<>();

    private SmartDropController mSmartDrop;

    /**
     * Returns a JSON array string with one object per eligible item, holding its dsp key, bidding
     * token and placement id.
     */
    private String assembleBidRequestInfo(Context context) {
        JSONArray bidRequests = new JSONArray();
        // Cleared first, so the list only reflects the request being built.
        mSmartDropList.clear();
        try {
            if (mConfigBeans != null && mConfigBeans.size() > 0) {
                for (int i = 0; i < mConfigBeans.size(); i++) {
                    Item configBean = mConfigBeans.get(i);
                    // Only items with visible false and count exactly 1 take part in the bid.
                    if (configBean.visible || configBean.count != 1) {
                        continue;
                    }
                    // A dropped item is reported as a SMART_DROP event and recorded, and gets no
                    // token.
                    if (mSmartDrop != null && mSmartDrop.shouldDrop(configBean.url)) {
                        MLog.d(TAG, "assembleBidRequestInfo continue: " + configBean.url);
                        reportEvent("SMART_DROP", configBean.url, configBean.subtitle, configBean.description);
                        mSmartDropList.add(configBean.url);
                        continue;
                    }
                    // Items whose key has no adapter mapping are left out of the request without a
                    // log.
                    String adapterName = BidAdapterUtil.getAdapterName(configBean.url);
                    if (!TextUtils.isEmpty(adapterName)) {
                        // The adapter class is created by name for each item; the cast requires it
                        // to extend BidAdapter.
                        BidAdapter adapterObject = (BidAdapter) NativeAdLoaderFactory.createInstance(adapterName);
                        BidTokenBean bidTokenBean = new BidTokenBean();
                        bidTokenBean.tagId = configBean.description;
                        // A null token makes JSONObject.put remove the key, so the entry is sent
                        // without bidToken.
                        String bidToken = adapterObject.getBiddingToken(context, bidTokenBean);
                        JSONObject adapterObj = new JSONObject();
                        adapterObj.put("dsp", configBean.url);
                        adapterObj.put("bidToken", bidToken);
                        adapterObj.put("placementId", configBean.description);
                        bidRequests.put(adapterObj);
                        MLog.d(TAG, "bid->" + configBean.url + "  pid = " + configBean.description + " bidToken =" + bidToken);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure stops the loop; the entries built so far are still returned.
            MLog.d(TAG, "bid->" + "get Adapter token error " + ex.getMessage());
        }
        return bidRequests.toString();
    }

    public void requestBidServer(Context context, final Item dspItem,
                                 final BidCallback callback, final AuctionManager.BidRequestCallback bidPostCallback) {
        // A call made while a request is in flight returns at once, and no callback is ever called
        // for it.
        if (mIsLoading) {
            MLog.d(TAG, "bid->requesting bid server, please wait");
            return;
        }
        mIsLoading = true;
        // The ConstantManager flag picks between the test and api hosts for the auction path.
        String host = AdServerSettings.resolve(ConstantManager.getInstace().issUseStaging() ?
                Commons.getRequestUrl("https://", "test.", "ad.intl.adservice.example/", "bid/internal/auction") :
                Commons.getRequestUrl("https://", "api.", "ad.intl.adservice.example/", "bid/internal/auction"));
        // Parameters go URL-encoded into the query string; the POST itself carries no body.
        String requestUrl = host + "?" + encodeParameters(getHttpParams(context, dspItem, host));
        // dspItem must not be null here, since its subtitle is read directly.
        MLog.d(TAG, "bid->", dspItem.subtitle, " request url: ", requestUrl);

        NetworkRequestUtil.sendPost(requestUrl, null,
                null, new NetworkRequestUtil.ResponseListener() {

                    @Override
                    public void onResponse(int statusCode, final HashMap<String, String> headers, final InputStream inputStream, final String contentCharset, final long contentLength) {
                        // A parsed response is reported with code -1, a null one with
                        // BID_REQUEST_CODE_NO_FILL.
                        String res = NetworkRequestUtil.streamToString(inputStream, contentCharset);
                        BidResponse bidResponse = parseResponse(res);
                        int code = -1;
                        if (bidResponse == null) {
                            code = BID_REQUEST_CODE_NO_FILL;
                        }
                        bidPostCallback.requestFinished(bidResponse, callback, code);
                        // Cleared after the callback, so a bid started from inside the callback is
                        // still rejected as in flight.
                        mIsLoading = false;
                    }

                    @Override
                    public void onError(int statusCode, ErrorCode errorCode) {
                        MLog.e(TAG, "bid->" + dspItem.subtitle + " onError=" + statusCode);
                        // Transport errors pass a null response and -1, so AuctionManager reports
                        // bidFailed(-1).
                        bidPostCallback.requestFinished(null, callback, -1);
                        mIsLoading = false;
                    }
                });
    }

    /**
     * Copies the items into the owned list, so later edits to the caller's list are not seen.
     */
    public void setConfigBeans(List<Item> configBeans) {
        mConfigBeans.clear();
        mConfigBeans.addAll(configBeans);
    }

    /**
     * Joins entries as key=value pairs with '&', each side encoded as UTF-8, e.g. the value "a b"
     * becomes "a+b"; order follows the map's iteration.
     */
    private String encodeParameters(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                first = false;
            }
            return encodedParams.toString();
        } catch (Exception uee) {
            // The checked encoding exception is rethrown unchecked, carrying the text built so
            // far.
            throw new RuntimeException("Encoding not supported: " + encodedParams, uee);
        }
    }

    /**
     * Adds the clientInfo, bidRequest, v, isTest and apv parameters, then a sign value computed
     * over exactly those entries.
     */
    private Map<String, String> getHttpParams(Context context, Item dspItem, String host) {
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject clientInfo = ClientInfo.getClientInfo(context);
            clientInfo.put("impRequests", buildImpRequest(dspItem));
            // bucketInfo is attached only when the item has a non-empty title or icon.
            if (dspItem != null && (!TextUtils.isEmpty(dspItem.title) || !TextUtils.isEmpty(dspItem.icon))) {
                clientInfo.put("bucketInfo", buildBucketInfo(dspItem));
            }

            params.put("clientInfo", clientInfo.toString());
        } catch (JSONException e) {
            // On a JSON failure the clientInfo parameter is left out, and the remaining ones are
            // still sent.
            MLog.e(TAG, "get clientInfo failed " + e.getMessage());
        }
        // Building this also clears and refills the smart-drop list.
        params.put("bidRequest", assembleBidRequestInfo(context));
        params.put("v", "2.0");
        params.put("isTest", ConstantManager.getInstace().issUseStaging() ? "1" : "0");
        params.put("apv", "5.1.6.0");

        // The signature must be computed after every other parameter is in the map; anything added
        // after this point is not covered by it.
        List<NameValuePair> nvs = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            nvs.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        Uri baseUrl = Uri.parse(host);
        // Signed over the host name and path of the auction URL together with the name-value
        // pairs.
        params.put("sign", DislikeHelper.sign(baseUrl.getHost(),
                baseUrl.getPath(), nvs, ""));
        return params;
    }

    /**
     * One impression object, with tagId from subtitle and adsCount from height; if that fails, the
     * array is returned empty.
     */
    private JSONArray buildImpRequest(Item dspItem) {
        JSONArray imp = new JSONArray();
        try {
            JSONObject impObj = new JSONObject();
            impObj.put("tagId", dspItem.subtitle);
            impObj.put("adsCount", dspItem.height);
            imp.put(impObj);
        } catch (Exception e) {
            MLog.e(TAG, "buildImpRequest exception:", e);
        }
        return imp;
    }

    /**
     * Only the non-empty fields are added: dcid comes from title and configBucketId from icon.
     */
    private JSONObject buildBucketInfo(Item dspItem) {
        JSONObject bucketInfo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(dspItem.title)) {
                bucketInfo.put("dcid", dspItem.title);
            }
            if (!TextUtils.isEmpty(dspItem.icon)) {
                bucketInfo.put("configBucketId", dspItem.icon);
            }
        } catch (Exception e) {
            MLog.e(TAG, "buildBucketInfo exception:", e);
        }
        return bucketInfo;
    }

    private BidResponse parseResponse(String bidResponse) {
        return createFromBidJson(bidResponse);
    }

    /**
     * Returns the id inside an object-valued adm, null when adm is absent or not an object, and an
     * empty string when the object has no id.
     */
    private String getMTAdm(JSONObject bidJson) {
        String adm = null;
        JSONObject admObj = bidJson.optJSONObject("adm");
        if (admObj != null) {
            adm = admObj.optString("id");
        }
        return adm;
    }

    /**
     * Returns null for an empty body, a non-zero code, or a missing dspList or bids array.
     */
    private BidResponse createFromBidJson(String bidResponse) {
        if (TextUtils.isEmpty(bidResponse)) {
            return null;
        }
        BidResponse responseBean = null;
        try {
            JSONObject bidJson = new JSONObject(bidResponse);
            // optInt yields 0 when code is absent, so a reply without a code is treated as
            // success.
            final int code = bidJson.optInt("code");
            if (code != 0) {
                return null;
            }

            JSONArray bids = bidJson.optJSONArray("bids");
            JSONArray dspListRes = bidJson.optJSONArray("dspList");
            responseBean = new BidResponse();
            String currency = bidJson.optString("cur");
            String bidid = bidJson.optString("bidid");
            String requestId = bidJson.optString("requestId");
            String winBidder = bidJson.optString("winBidder");
            // optDouble yields NaN when the field is absent.
            double dynamicFloorPrice = bidJson.optDouble("dynamicCoPrice");
            responseBean.setCur(currency);
            responseBean.setBidid(bidid);
            responseBean.setRequestId(requestId);
            responseBean.setWinBidder(winBidder);
            responseBean.setDynamicFloorPrice(dynamicFloorPrice);

            ArrayList<BidDspListBean> bidList = new ArrayList<>();
            if (dspListRes == null) {
                MLog.e(TAG, "bid-> bid failed. dsplist is null");
                return null;
            }
            for (int j = 0; j < dspListRes.length(); j++) {
                BidDspListBean bidDspListBean = new BidDspListBean();
                JSONObject dspObj = dspListRes.getJSONObject(j);
                bidDspListBean.setDsp(dspObj.optString("dsp"));
                // A dsp entry without a price likewise carries NaN, unlike bid entries, which
                // default to 0.
                bidDspListBean.setPrice(dspObj.optDouble("price"));
                bidDspListBean.setDspPlacementId(dspObj.optString("dspPlacementId"));
                bidDspListBean.setPriceType(dspObj.optInt("pt"));
                bidDspListBean.setRatio(dspObj.optDouble("ratio"));
                bidDspListBean.setAdInfos(dspObj.optString("adInfos"));
                JSONArray dspBidsArray = dspObj.optJSONArray("bids");
                // Needs at least one entry; only the first bid in a DSP's array is turned into a
                // data bean.
                if (dspBidsArray != null && dspBidsArray.length() > 0) {
                    // The first bid is parsed with the response-level winBidder, not this dsp's
                    // own name.
                    JSONObject toParseAdm = dspBidsArray.getJSONObject(0);
                    BidDataBean dataBean = createBidDataBean(winBidder, toParseAdm);
                    bidDspListBean.setBidDataBean(dataBean);
                }
                bidList.add(bidDspListBean);
            }
            // Sorted by BidDspListBean's own ordering, then handed with the config items to
            // DspHelper before being stored.
            Collections.sort(bidList);
            DspHelper.moveDynamicFloorDspToFirst(mConfigBeans, bidList);
            responseBean.setDspList(bidList);

            ArrayList<BidDataBean> bidDataBeans = new ArrayList<>();
            if (bids != null) {
                for (int i = 0; i < bids.length(); i++) {
                    JSONObject json = bids.getJSONObject(i);
                    // Top-level bids are kept in reply order; AuctionManager reads only the first
                    // one.
                    BidDataBean bidDataBean = createBidDataBean(winBidder, json);
                    bidDataBeans.add(bidDataBean);
                }
            } else {
                MLog.e(TAG, "bid-> bid failed. bids is null");
                return null;
            }
            responseBean.setBids(bidDataBeans);
        } catch (Exception e) {
            MLog.e(TAG, "bid->DspConfig: ConfigResponse create error", e);
        }
        return responseBean;
    }

    /**
     * The adm format is chosen by winBidder: when it starts with "mt", the id inside the adm
     * object is used; otherwise adm is read as a string.
     */
    private BidDataBean createBidDataBean(String winBidder, JSONObject jsonObject) {
        BidDataBean bidDataBean = new BidDataBean();
        bidDataBean.setIid(jsonObject.optString("id"));
        //there are two format adm for mytarget.
        if (!TextUtils.isEmpty(winBidder) && winBidder.startsWith("mt")) {
            bidDataBean.setAdm(getMTAdm(jsonObject));
        } else {
            bidDataBean.setAdm(jsonObject.optString("adm"));
        }
        bidDataBean.setImpid(jsonObject.optString("impid"));
        bidDataBean.setExt(jsonObject.optString("ext"));
        bidDataBean.setNotification_data(jsonObject.optString("notification_data"));
        // A missing price defaults to 0; the other string fields become empty strings when absent.
        bidDataBean.setPrice(jsonObject.optDouble("price", 0));
        String lurl = jsonObject.optString("lurl");
        String nurl = jsonObject.optString("nurl");
        String burl = jsonObject.optString("burl");
        String dsp = jsonObject.optString("dsp");
        String dspPlacementId = jsonObject.optString("dspPlacementId");
        bidDataBean.setNurl(nurl);
        bidDataBean.setLurl(lurl);
        bidDataBean.setBurl(burl);
        bidDataBean.setDsp(dsp);
        bidDataBean.setDspPlacementId(dspPlacementId);

        return bidDataBean;
    }

    /**
     * The adapter key is reported as the ad type.
     */
    private void reportEvent(String eventName, String adapter, String positionId, String placementId) {
        AdReportBean bean = new AdReportBean.AdReportBeanBuilder()
                .setEvent(eventName)
                .setPositionId(positionId)
                .setPlacementId(placementId)
                .setAdType(adapter)
                .build();
        AdReportHelper.report(bean);
    }

    /**
     * Returns the live list; the next request clears and refills it.
     */
    public ArrayList getSmartDropList() {
        return mSmartDropList;
    }

    public void setSmartDrop(SmartDropController smartDrop) {
        mSmartDrop = smartDrop;
    }
}
