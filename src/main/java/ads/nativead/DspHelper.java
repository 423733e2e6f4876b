/*
 * Computes and caches a dynamic floor price for bidding. A bid list entry counts as dynamic-floor
 * when its dsp string equals the url of an Item with depth 1. handleBidSuccess stores the floor in
 * cents, taking it from the response or from the highest non-dynamic-floor bid; if no price is
 * found, it marks depth-1 items failed through LoadStatusTracker. getDynamicFloorPrice hands that
 * cached value to depth-1 items. resetDynamicFloorState clears the floorPrice field, which is the
 * only instance state, and may fail depth-1 items.
 */
package ads.nativead;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;

import model.Item;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DspHelper {

    private static final String TAG = "DynamicFloorAdManager";
    /**
     * Whole-cent price as a string, or null when no positive price was found or after a reset.
     */
    private String floorPrice;

    /**
     * Returns 0 when the response or its list is null or empty, or when no eligible entry bids
     * above 0. Example: dynamic entry at 1.2 and others at 0.8 and 0.5 give 0.8.
     */
    private double findMaxDspPrice(BidResponse bidResponse, List<Item> items) {
        if (bidResponse == null) {
            return 0;
        }
        List<BidDspListBean> dspList = bidResponse.getDspList();
        if (dspList == null || dspList.isEmpty()) {
            return 0;
        }
        double maxPrice = 0;
        for (BidDspListBean dspListBean : dspList) {
            if (dspListBean == null) {
                continue;
            }
            String dsp = dspListBean.getDsp();
            if (dsp == null || isDynamicFloorDsp(dsp, items)) {
                continue;
            }
            if (Double.compare(dspListBean.getPrice(), maxPrice) > 0) {
                maxPrice = dspListBean.getPrice();
            }
        }
        return (maxPrice <= 0) ? 0 : maxPrice;
    }

    /**
     * Passing the double through String.valueOf gives BigDecimal its short decimal text, not its
     * full binary expansion. UP rounds away from zero, so 0.123 becomes 12.3 and then "13". A
     * price of exactly 0 yields null, which callers treat as no price.
     */
    private String toCentsString(double price) {
        // 乘以100并向上取整
        return (price == 0) ? null : new BigDecimal(String.valueOf(price)).multiply(new BigDecimal(100))
                .setScale(0, RoundingMode.UP).longValue() + "";
    }

    /**
     * 根据depth降序排列
     */
    public static List<Item> sortDynamicFloorAds(List<Item> items) {
        if (items == null) {
            return null;
        }
        try {
            // Sorting a copy leaves the caller's list untouched.
            List<Item> sortedItems = new ArrayList<>(items);
            Collections.sort(sortedItems, new Comparator<Item>() {
                @Override
                public int compare(Item item1, Item item2) {
                    // 根据depth降序排列
                    return item2.depth - item1.depth;
                }
            });
            return sortedItems;
        } catch (Exception e) {
            MLog.e(TAG, "sortDynamicFloorAd, exception = " + e.getMessage(), e);
            // A failure, such as a null element in the comparator, returns the original unsorted
            // list.
            return items;
        }
    }

    /**
     * 将动态底价的dsp移至列表前位
     */
    public static void moveDynamicFloorDspToFirst(List<Item> items, ArrayList<BidDspListBean> dspList) {
        if (items == null || dspList == null) {
            return;
        }
        try {
            // Collects dynamic-floor entries in their current order. Removing them and
            // re-inserting at index 0 keeps that order, with the others after them: [A, B*, C, D*]
            // becomes [B*, D*, A, C].
            List<BidDspListBean> bidDspList = new ArrayList<>();
            for (BidDspListBean bidDsp : dspList) {
                if (bidDsp == null) {
                    continue;
                }
                String dsp = bidDsp.getDsp();
                if (isDynamicFloorDsp(dsp, items)) {
                    bidDspList.add(bidDsp);
                }
            }
            dspList.removeAll(bidDspList);
            dspList.addAll(0, bidDspList);
            MLog.d(TAG, "moveDynamicFloorDspToFirst, size = " + bidDspList.size());
        } catch (Exception e) {
            MLog.e(TAG, "moveDynamicFloorDspToFirst, exception = " + e.getMessage(), e);
        }
    }

    /**
     * 动态底价的深度为1
     */
    static boolean isDynamicFloor(int depth) {
        return 1 == depth;
    }

    /**
     * Only the first item whose url equals dsp decides the result. Later items with the same url
     * are ignored.
     */
    private static boolean isDynamicFloorDsp(String dsp, List<Item> items) {
        if (dsp == null || items == null) {
            return false;
        }
        // 根据dsp，定位到对应深度的bean
        for (Item item : items) {
            if (item == null || !dsp.equals(item.url)) {
                continue;
            }
            return isDynamicFloor(item.depth);
        }
        return false;
    }

    private void failDynamicFloorAds(List<Item> items, LoadStatusTracker loadTracker) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<Item> dynamicFloorAds = new ArrayList<>();
        // Set when a non-depth-1 item is not visible and has count 1. That suppresses failing the
        // depth-1 items.
        boolean defaultAdVisible = false;
        for (Item item : items) {
            if (item == null) {
                continue;
            }
            // 保存所有的动态底价
            if (isDynamicFloor(item.depth)) {
                // contains relies on Item.equals, so an equal item is not marked twice.
                if (!dynamicFloorAds.contains(item)) {
                    dynamicFloorAds.add(item);
                }
            }
            // 兜底单
            else if (!item.visible && item.count == 1) {
                defaultAdVisible = true;
            }
        }
        // 有动态底价，且没有兜底单
        if (dynamicFloorAds.size() > 0 && !defaultAdVisible) {
            markDynamicFloorAdsFailed(loadTracker, dynamicFloorAds);
        }
    }

    /**
     * 如果dsp为动态底价，返回底价字符串，否则返回null
     */
    String getDynamicFloorPrice(Item item) {
        if (item != null && isDynamicFloor(item.depth)) {
            MLog.v(TAG, "get dynamic floor, price = " + floorPrice + ", bean = " + item.url);
            return floorPrice;
        }
        return null;
    }

    /**
     * 竞价成功响应后，缓存拿到的动态底价
     * 如果拿不到，则主动标记该动态底价单失败
     */
    void handleBidSuccess(BidResponse bidResponse, LoadStatusTracker loadTracker, List<Item> items) {
        try {
            // A positive dynamic floor from the response takes precedence over the fallback.
            double responsePrice = (bidResponse != null) ? bidResponse.getDynamicFloorPrice() : 0;
            if (responsePrice <= 0) {
                // 响应中无动态底价时，取非动态底价dsp中的最高出价
                responsePrice = findMaxDspPrice(bidResponse, items);
            }
            this.floorPrice = toCentsString(responsePrice);
            // 拿不到底价时，主动标记该动态底价单失败
            if (this.floorPrice == null) {
                // Passes the full list, because markDynamicFloorAdsFailed filters to depth-1 items
                // itself.
                markDynamicFloorAdsFailed(loadTracker, items);
            }
        } catch (Exception e) {
            MLog.e(TAG, "bidSuccessProcessAdRequest, exception = " + e.getMessage(), e);
        }
    }

    /**
     * 动态底价流程结束
     * 重置状态，重置期间相关广告状态
     */
    void resetDynamicFloorState(List<Item> items, LoadStatusTracker loadTracker) {
        // Cleared before the try, so the price is null even if failing items throws.
        this.floorPrice = null;
        try {
            failDynamicFloorAds(items, loadTracker);
        } catch (Exception e) {
            MLog.e(TAG, "resetDynamicFloorAdState, exception = " + e.getMessage(), e);
        }
    }

    /**
     * 将动态底价广告标记为失败
     */
    void markDynamicFloorAdsFailed(LoadStatusTracker loadTracker, List<Item> items) {
        if (loadTracker == null || items == null) {
            return;
        }
        try {
            int size = 0;
            for (Item item : items) {
                if (item == null) {
                    continue;
                }
                if (isDynamicFloor(item.depth)) {
                    String dspUrl = item.url;
                    if (dspUrl == null) {
                        // Items with a null url are skipped and not counted in size.
                        continue;
                    }
                    size++;
                    // Removes the url from loading first, then records a failed load state with an
                    // empty string.
                    loadTracker.removeLoading(dspUrl);
                    loadTracker.updateLoadState(dspUrl, false, "");
                }
            }
            if (size > 0) {
                MLog.v(TAG, "set dynamic floor ad failed, size = " + size);
            }
        } catch (Exception e) {
            MLog.e(TAG, "setDynamicFloorAdFailedByBidResult, exception = " + e.getMessage(), e);
        }
    }
}
