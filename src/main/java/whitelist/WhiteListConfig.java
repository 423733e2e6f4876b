/*
 * Builds, once per process, the white-list tables the cleaner consults. These are lowercase path
 * prefixes per WhitelistType from resource arrays, plus hidden paths and packages merged from
 * resource arrays and from comma-separated lists stored in a private preferences file. The private
 * constructor fills the tables, and getInstance creates it on the first call, so the instance
 * queries only work after that call. getRules and getDirLabel rely on static tables that exist as
 * soon as the class loads.
 */
package whitelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import app.clean.MultiValueMap;
import com.xiaomi.teg.config.device.DeviceInfo;

import com.miui.cleaner.go.R;
import com.miui.cleaner.whitelist.WhitelistEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WhiteListConfig {

    private static WhiteListConfig instance = null;

    /**
     * Resource and cloud paths are appended to this root as-is with no separator, so they need a
     * leading slash to form a real path.
     */
    private final static String storageRoot = Environment.getExternalStorageDirectory().getPath();

    /**
     * Stays null until the first getInstance call, so isWhiteListed and isPackageAllowed depend on
     * that call having run.
     */
    private static MultiValueMap<WhitelistType, String> typeRules = null;
    /**
     * These static lists are appended to by the constructor, and the getters return the lists
     * themselves, so callers share them.
     */
    private static final List<String> hidePaths = new ArrayList<>();
    private static final List<String> hidePackages = new ArrayList<>();
    private static final List<String> hideInstalledPackages = new ArrayList<>();

    private static String region = DeviceInfo.getRegion();


    private static final MultiValueMap<WhitelistType, WhitelistEntry> whiteListRules = new MultiValueMap.Builder<WhitelistType, WhitelistEntry>()
            .put(WhitelistType.AD, new WhitelistEntry(storageRoot + "/mtklog", "", "", R.string.name_debuglog_dir, -1, true))
            .put(WhitelistType.CACHE, new WhitelistEntry(storageRoot + "/MiMarket/files", ".mds", "com.xiaomi.market", R.string.hints_cache_msd_title, R.string.hints_cache_msd_desc, true))
            .build();


    private static HashMap<String, Integer> dirLabels = new HashMap<String, Integer>();
    private static final String miuiDir = storageRoot + "/MIUI/";

    static {
        dirLabels.put((storageRoot + "/MiMarket/files").toLowerCase(), R.string.deepclean_list_item_from_app);
        dirLabels.put((storageRoot + "/MIUI/Gallery").toLowerCase(), R.string.deepclean_list_item_from_gallery);
        dirLabels.put((storageRoot + "/Download").toLowerCase(), R.string.deepclean_list_item_from_download);
        dirLabels.put((storageRoot + "/MIUI/music").toLowerCase(), R.string.deepclean_list_item_from_music);
    }

    /**
     * Keys written by WhiteListManager.Editor and read back by cloudList.
     */
    static final String KEY_UNINSTALL = "uninstall_white_list";
    static final String KEY_SCAN_PKG = "scan_pkg_white_list";
    static final String KEY_SCAN_PATH = "scan_path_white_list";
    private final SharedPreferences cloudPrefs;

    private WhiteListConfig(Context context) {
        // Read only while the constructor runs, so values committed afterwards are not seen by
        // this instance.
        cloudPrefs = context.getSharedPreferences("cloud_white_list", Context.MODE_PRIVATE);
        loadWhiteListRules(context);
        loadHidePaths(context);
        loadHideInstalledPackages(context);
        loadHidePackages(context);
    }

    SharedPreferences getCloudPrefs() {
        return cloudPrefs;
    }

    /** The cloud's comma-separated list stored under key (CloudControlHelper sets it). */
    private List<String> cloudList(String key) {
        List<String> list = new ArrayList<>();
        // A missing key gives an empty string, which splits into one empty token that the trim
        // check drops; for example, " a, ,b " yields [a, b].
        for (String s : cloudPrefs.getString(key, "").split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private void addRegionPackages() {
        // The constant comes first, so a null region gives false instead of throwing.
        if ("in_fk".equals(region)) {
            hideInstalledPackages.add("com.trustonic.telecoms.standard.dlc");
        }
    }

    public static Set<WhitelistEntry> getRules(WhitelistType type) {
        return whiteListRules.get(type);
    }

    public static WhiteListConfig getInstance(Context context) {
        if (null == instance) {
            instance = new WhiteListConfig(context);
        }
        return instance;
    }


    /**
     * Returns the label of the first dirLabels key that prefixes the lowercased path; none of the
     * four keys prefixes another, so the HashMap order does not change the result. Other paths
     * under miuiDir get their own label, and everything else gets the sdcard label.
     */
    public static Integer getDirLabel(String dirPath) {
        Integer res = R.string.deepclean_list_item_from_sdcard;
        if (dirLabels == null) {
            return res;
        }

        dirPath = dirPath.toLowerCase();
        for (String dir : dirLabels.keySet()) {
            if (dirPath.startsWith(dir))
                return dirLabels.get(dir);
        }
        if (dirPath.startsWith(miuiDir.toLowerCase())) {
            res = R.string.deepclean_list_item_from_miui;
        }
        return res;
    }

    private void loadHideInstalledPackages(Context context) {

        String[] strings = context.getResources().getStringArray(R.array.hide_installed_packages);

        hideInstalledPackages.addAll(Arrays.asList(strings));
        hideInstalledPackages.addAll(cloudList(KEY_UNINSTALL));
        addRegionPackages();
    }

    private void loadHidePackages(Context context) {

        String[] strings = context.getResources().getStringArray(R.array.hide_packages);
        hidePackages.addAll(Arrays.asList(strings));
        hidePackages.addAll(cloudList(KEY_SCAN_PKG));
    }

    private void loadHidePaths(Context context) {
        String[] strings = context.getResources().getStringArray(R.array.hide_path);
        for (String str : strings) {
            // Cloud paths get the same root prefix as resource paths and, unlike typeRules, keep
            // their original case.
            hidePaths.add(storageRoot + str);
        }
        for (String str : cloudList(KEY_SCAN_PATH)) {
            hidePaths.add(storageRoot + str);
        }
    }


    private void loadWhiteListRules(Context context) {
        MultiValueMap.Builder<WhitelistType, String> builder = new MultiValueMap.Builder<WhitelistType, String>();

        String[] cacheList = context.getResources().getStringArray(R.array.white_list_cache);

        for (String string : cacheList) {
            // Lowercased so isWhiteListed can match a lowercased path by prefix; only CACHE and AD
            // rules are put here.
            builder.put(WhitelistType.CACHE, (storageRoot + string).toLowerCase());
        }

        String[] adList = context.getResources().getStringArray(R.array.white_list_ad);

        for (String string : adList) {
            builder.put(WhitelistType.AD, (storageRoot + string).toLowerCase());
        }
        typeRules = builder.build();
    }


    public List<String> getHidePackages() {
        return hidePackages;
    }

    public List<String> getHideInstalledPackages() {
        return hideInstalledPackages;
    }

    public List<String> getHidePaths() {
        return hidePaths;
    }

    /**
     * Case-insensitive prefix match: a rule of root+"/foo" covers root+"/Foo/bar" and also
     * root+"/foobar", since no separator is checked. A null path or a type with no rules gives
     * false.
     */
    public boolean isWhiteListed(WhitelistType type, String path) {
        Set<String> rules = typeRules.get(type);
        if (rules != null && path != null) {
            path = path.toLowerCase();
            for (String rule : rules) {
                if (path.startsWith(rule)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives false when the lowercased pkg is among the PKG_NAME rules and otherwise returns allow
     * unchanged; pkg must not be null.
     */
    public boolean isPackageAllowed(String pkg, boolean allow) {
        Set<String> packages = typeRules.get(WhitelistType.PKG_NAME);
        if (packages == null) {
            return allow;
        } else if (packages.contains(pkg.toLowerCase())) {
            return false;
        } else {
            return allow;
        }
    }


}
