/*
 * Checks whether any installed package matches a competitor list supplied as cloud config.
 * loadCompetitorFeatures parses a JSON array of name/plan entries into featurePkgMap, keyed by
 * single plan bits. It keeps the raw text in lastFeatureList so unchanged config is not parsed
 * again. hasCompetitorPkg reloads on each call, then checks the installed packages against the
 * name set for one bit.
 */
package com.valvitia.junk.util;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitorPkgUtil {
    public static final int PLAN_BIT_1 = 1;
    public static final int PLAN_BIT_2 = 2;
    public static final int PLAN_BIT_4 = 4;

    /**
     * Text of the last config that parsed without error; it starts empty, so an empty config
     * string is never parsed and leaves the map empty.
     */
    private static String lastFeatureList = "";
    /**
     * Maps each single plan bit (1, 2, 4, ...) to the package names whose plan mask has that bit
     * set.
     */
    private static ArrayMap<Integer, HashSet<String>> featurePkgMap = new ArrayMap<>();

    private CompetitorPkgUtil() {
    }

    private synchronized static void loadCompetitorFeatures() {
        String featureList = JunkCloudConfig.getStringValue("junk_scan_eng_setting", "junk_scan_competitor_pkg_feat_list", "");
        // The comparison ignores case, and lastFeatureList changes only after a full successful
        // parse, so a config that failed before is retried on the next call.
        if (featureList == null || featureList.equalsIgnoreCase(lastFeatureList)) {
            return;
        }
        featurePkgMap.clear();
        try {
            JSONArray featureArray = new JSONArray(featureList);
            int arrLength = featureArray.length();
            if (arrLength > 0) {
                for (int i = 0; i < arrLength; i++) {
                    JSONObject feature = featureArray.getJSONObject(i);
                    if (feature != null) {
                        String name = feature.getString("name");
                        // Example: plan 5 (binary 101) walks bits 1, 2 and 4 and registers the
                        // name under keys 1 and 4; a plan of 0 or less registers it nowhere.
                        int planMask = feature.getInt("plan");
                        // Register the package name under every bit set in the plan mask
                        for (int bit = 1; bit <= planMask; bit <<= 1) {
                            if ((bit & planMask) != 0) {
                                HashSet<String> pkgs = featurePkgMap.get(bit);
                                if (pkgs == null) {
                                    pkgs = new HashSet<>();
                                    featurePkgMap.put(bit, pkgs);
                                }
                                pkgs.add(name);
                            }
                        }
                    }
                }
            }
            lastFeatureList = featureList;
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed entry anywhere discards the whole map, including entries already added
            // from earlier elements.
            featurePkgMap.clear();
        }
    }

    public static boolean hasCompetitorPkg(int type) {
        List<PackageInfo> pkgs = JunkUtils.getPkgInfoList();
        loadCompetitorFeatures();
        if (featurePkgMap.isEmpty()) {
            return false;
        }
        // Keys are single bits, so a combined type such as 3 finds no set and returns false; pass
        // one PLAN_BIT value.
        HashSet<String> names = featurePkgMap.get(type);
        if (names == null || pkgs == null) {
            return false;
        }

        try {
            for (PackageInfo pkg : pkgs) {
                if (!TextUtils.isEmpty(pkg.packageName)) {
                    for (String str : names) {
                        // Package names match ignoring case.
                        if (str.equalsIgnoreCase(pkg.packageName)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
