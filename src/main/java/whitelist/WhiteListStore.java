/*
 * Copies the residual, ad and cache lists from HideListConfig once per process and returns new
 * copies of them, so callers such as WhiteListManager cannot change the stored lists.
 */
package whitelist;

import android.content.Context;

import config.HideListConfig;

import java.util.ArrayList;
import java.util.List;

public class WhiteListStore {

    private static WhiteListStore instance;
    private List<String> residualEntries = new ArrayList<>();
    private List<String> adEntries = new ArrayList<>();
    private List<String> cacheEntries = new ArrayList<>();


    public WhiteListStore(Context context) {
        loadResidualEntries(context);
        loadAdAndCacheEntries(context);
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized WhiteListStore getInstance(Context context) {
        if (null == instance) {
            instance = new WhiteListStore(context);
        }
        return instance;
    }


    private void loadAdAndCacheEntries(Context context) {

        HideListConfig listConfig = HideListConfig.getInstance(context);
        adEntries.addAll(listConfig.getAdList());
        cacheEntries.addAll(listConfig.getCacheList());
    }

    private void loadResidualEntries(Context context) {
        HideListConfig listConfig = HideListConfig.getInstance(context);
        residualEntries.addAll(listConfig.getResidualList());
    }

    /**
     * Returns a new list on each call; later changes to that list are not seen by the store.
     */
    public List<String> getCacheEntries() {
        List<String> list = new ArrayList<>();
        list.addAll(cacheEntries);
        return list;
    }

    public List<String> getAdEntries() {
        List<String> list = new ArrayList<>();
        list.addAll(adEntries);
        return list;
    }

    public List<String> getResidualEntries() {
        List<String> list = new ArrayList<>();
        list.addAll(residualEntries);
        return list;
    }
}
