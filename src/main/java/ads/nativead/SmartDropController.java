package ads.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CollectionUtils;
import com.xiaomi.utils.PreferenceHelper;
import util.TimeWindowUtils;
import model.AdConfigManager;
import model.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能下线，按DSP的加载失败比例判断是否下线
 */
public class SmartDropController {
    private volatile boolean enabled;
    private int windowMillis;
    private String dropConfigJson;
    private String spTimeKey;
    private String slotId;
    private List<DropDspInfo> dropList;

    private PreferenceHelper store;

    public SmartDropController(Context context, String slotId) {
        this.slotId = slotId;
        this.enabled = AdConfigManager.getInstance().isSmartDropEnabled(slotId);
        // Config is parsed only when the slot is enabled; otherwise dropList and spTimeKey stay
        // null.
        parseDropConfig(slotId);
        store = new PreferenceHelper(context, "SmartDrop");
    }
    private String loadCountKey(String dsp){
        return slotId + "_" + dsp;
    }

    private void clearStaleCounts() {
        if (store == null) return;
        Map<String, ?> all = store.getAll();
        if (all != null) {
            for (String key : all.keySet()) {
                // Any key containing the slot id is removed, which also matches other slots whose
                // id contains this one.
                if (!TextUtils.isEmpty(key) && key.contains(slotId)) {
                    store.remove(key);
                }
            }
        }
        // 重置计时
        store.putLong(spTimeKey, System.currentTimeMillis());
    }

    private String noLoadCountKey(String dsp){
        return slotId + "_" + dsp + "_no";
    }
    private void parseDropConfig(String slotId){
        if(!enabled){
            return;
        }
        windowMillis = AdConfigManager.getInstance().getSmartDropWindow(slotId);
        dropConfigJson = AdConfigManager.getInstance().getSmartDropConfig(this.slotId);
        spTimeKey = slotId + "_t";
        try {
            if(!TextUtils.isEmpty(dropConfigJson)){
                dropList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(dropConfigJson);
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj   = jsonArray.getJSONObject(i);
                    DropDspInfo info = new DropDspInfo();
                    info.dsp         = obj.optString("dsp");
                    info.threshold   = obj.optInt("threshold");
                    String ratio     = obj.optString("ratio");
                    if(!TextUtils.isEmpty(ratio)){
                        // "20%" and "20" both become 0.2. A missing ratio stays 0, so shouldDrop
                        // can never return true for that DSP.
                        info.ratio       = Double.parseDouble(ratio.replace("%", "")) / 100;
                    }
                    dropList.add(info);
                }
            }
        } catch (JSONException e) {
            MLog.e("SmartDrop", "InitDrop exception", e);
        }
    }
    /**
    * 更新加载次数
    */
    public void recordLoad(String dsp, boolean loadResult) {
        if(!enabled){
            return;
        }
        MLog.d("SmartDrop", "updateLoadCount: " + dsp + " loaded: " + loadResult);
        if(!loadResult){
            // Misses are counted on top of the total, so a failed load adds one to both counters.
            int noLoadCount = store.getInt(noLoadCountKey(dsp), 0);
            store.putInt(noLoadCountKey(dsp), noLoadCount + 1);
        }
        int loadCount = store.getInt(loadCountKey(dsp), 0);
        store.putInt(loadCountKey(dsp), loadCount + 1);
    }

    /**
     * 配合竞价统计广告的 加载是否失败
     */
    public void recordBidMisses(List<Item> itemList, ArrayList<BidDspListBean> listBeans, ArrayList dspUrls){
        try {
            if(!enabled || CollectionUtils.isEmpty(itemList)){
                return;
            }

            for (int i = 0; i < itemList.size(); i++) {
                Item item = itemList.get(i);
                // Only hidden items with a count of 1 whose url is not already among the given DSP
                // urls are considered.
                if(!item.visible && item.count == 1 && (CollectionUtils.isEmpty(dspUrls) || !dspUrls.contains(item.url))) {
                    boolean bidIsOk = false;
                    if(listBeans != null && listBeans.size()>0){
                        for(int j=0;j<listBeans.size();j++) {
                            // A bid counts only when it names this url with a positive price.
                            bidIsOk = item.url.equals(listBeans.get(j).getDsp()) && listBeans.get(j).getPrice() > 0;
                            if(bidIsOk){
                                break;
                            }
                        }
                    }
                    // 只统计未中标的dsp
                    if(!bidIsOk){
                        recordLoad(item.url, false);
                    }
                }
            }
        }catch (Exception e){
            MLog.e("SmartDrop", "recordBid exception", e);
        }
    }


    public boolean shouldDrop(String dsp) {
        if (!enabled || CollectionUtils.isEmpty(dropList) || TextUtils.isEmpty(dsp)) {
            MLog.d("SmartDrop", "isSmartDrop: " + enabled + " DropDspInfoList: " + dropList + " dsp: " + dsp);
            return false;
        }
        for (DropDspInfo info : dropList){
            if(info != null && dsp.equals(info.dsp)){
                long spTime = store.getLong(spTimeKey, 0);
                // The first check for the slot only starts the window and never drops.
                if(spTime == 0){
                    //初始化
                    MLog.d("SmartDrop", "spTime is 0: " + dsp);
                    store.putLong(spTimeKey, System.currentTimeMillis());
                    return false;
                }else {
                    // Once the window has passed, all of this slot's counts are cleared and this
                    // call does not drop.
                    if(TimeWindowUtils.isExpired(spTime, System.currentTimeMillis(), windowMillis)){
                        clearStaleCounts();
                        MLog.d("SmartDrop", "reset load count: " + dsp);
                        return false;
                    }
                }
                int loadCount = store.getInt(loadCountKey(dsp), 0);
                // With no loads, or fewer loads than the threshold, there is too little data to
                // judge, so the DSP is kept.
                if( loadCount != 0 && loadCount >= info.threshold) {
                    double fillCount = store.getInt(noLoadCountKey(dsp), 0);
                    // Fill ratio is successes over loads; for example, 10 loads with 7 misses
                    // gives 1 - 7/10 = 0.3, which drops the DSP if the configured ratio is 0.5.
                    double ratio = 1 - fillCount/loadCount;
                    MLog.d("SmartDrop", dsp + " ratio: " + ratio);
                    //命中下线条件
                    return ratio < info.ratio;
                } else {
                    MLog.d("SmartDrop", dsp + " threshold: " + loadCount);
                }
                return false;
            }
        }
        return false;
    }

    class DropDspInfo{
        String dsp;
        int threshold;
        double ratio;
    }
}
