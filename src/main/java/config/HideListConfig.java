/*
 * Lazily built singleton: the first getInstance reads three string-array resources into lists, and
 * every later call returns the same object, whatever context it is given.
 */
package config;

import android.content.Context;

import com.miui.cleaner.go.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shipped hide lists that whitelist.WhiteListStore copies: ad entries, cache paths and
 * residual entries that scans leave out, read once from the app's string arrays.
 */
public class HideListConfig {

    private static HideListConfig instance;

    private final List<String> adList;
    private final List<String> cacheList;
    private final List<String> residualList;

    private HideListConfig(Context context) {
        adList = read(context, R.array.hide_list_ad);
        cacheList = read(context, R.array.hide_list_cache);
        residualList = read(context, R.array.hide_list_residual);
    }

    public static synchronized HideListConfig getInstance(Context context) {
        if (instance == null) {
            // Only the application context is passed in, and it is not stored; the arrays are read
            // here once and never reloaded, for example after a locale change.
            instance = new HideListConfig(context.getApplicationContext());
        }
        return instance;
    }

    private static List<String> read(Context context, int arrayId) {
        // Copied into an ArrayList, so the getters hand out lists that callers can change, and
        // every later caller sees those changes.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayId)));
    }

    public List<String> getAdList() {
        return adList;
    }

    public List<String> getCacheList() {
        return cacheList;
    }

    public List<String> getResidualList() {
        return residualList;
    }
}
