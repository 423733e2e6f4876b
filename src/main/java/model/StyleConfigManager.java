/*
 * Turns per-tag style configuration JSON into cached layout and styling data for native ad views.
 * Callers go through the singleton's getTagStyles or its wrappers. loadStyles picks a JSON source
 * with ConfigLoader: the given text first, then the cache store, then the local store. It reads
 * the ids and fills two attribute maps, a normal one and an nb one, and falls back to the local
 * store when either comes out empty. Each JSON entry becomes a StyleAttribute through
 * fillAttribute, whose number helpers scale lengths by a factor fixed at construction from screen
 * density, and template ids select prebuilt view binders.
 */
package model;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;

import com.xiaomi.teg.config.AppContextProvider;
import com.xiaomi.utils.DeviceUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class StyleConfigManager {

    /**
     * Double-checked locking in getInstance relies on this being volatile, so other threads never
     * see a half-built manager.
     */
    private static volatile StyleConfigManager instance;
    /**
     * Multiplier read by getInt and getFloatradius, set once in the constructor as density / 2.75;
     * for example, density 3.3 gives 1.2 and density 2.75 gives 1.0.
     */
    private float scale = 1.0f;
    /**
     * Maps template id to binder. It is filled once in the constructor and only read afterwards,
     * and getNativeViewBinder hands out these same instances.
     */
    private Map<String, NativeViewBinder> binders;
    /**
     * Parsed styles per tag. loadStyles and setCarousel write to it under the instance lock, and
     * nothing here ever removes an entry.
     */
    private volatile Map<String, TagStyles> styleCache = new ConcurrentHashMap<>();
    private static final String TAG = "StyleConfigResponse";

    /**
     * Templates for which setImgWidthFromMedia may override the configured image width.
     */
    private static final Set<String> SUPPORTED_VERSIONS = new HashSet<>(Arrays.asList(
            "4.1", "4.2", "4.3", "5.1", "5.2"
    ));

    /**
     * Binders must exist before any lookup, and scale must be set before any parsing, since every
     * getInt call reads it.
     */
    private StyleConfigManager() {
        initBinders();
        scale = (float) (DeviceUtils.getDensity(AppContextProvider.getContext()) / 2.75);
    }

    /**
     * Every binder built here wires the same set of child view ids, so only the layout resource
     * differs between templates.
     */
    private NativeViewBinder createBinder(int layoutId) {
        return new NativeViewBinder.Builder(layoutId)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();
    }

    /**
     * Holds one tag's parsed ids and attribute maps. It is non-static, so each instance belongs to
     * the manager that made it. The nb fields describe a second style set that getStyleAttributes
     * and getNativeViewBinder select with noBlock.
     */
    public class TagStyles {

        /**
         * The ids are copied from the JSON with optString, so a missing key leaves an empty string
         * rather than null. errorInfo is set only when a fallback source was used.
         */
        private String tagId, templateId, styleId, nbSid, nbTid, errorInfo;

        /**
         * Maps an element key such as icon, img, cta or adx to its parsed attribute. Either map
         * may be null when parsing failed on both sources.
         */
        private Map<String, StyleAttribute> attributes, nbAttributes;

        public Map<String, StyleAttribute> getAttributes() {
            return attributes;
        }

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public void setAttributes(Map<String, StyleAttribute> attributes) {
            this.attributes = attributes;
        }

        public String getErrorInfo() {
            return errorInfo;
        }

        public void setNbSid(String nbSid) {
            this.nbSid = nbSid;
        }

        public void setNbAttributes(Map<String, StyleAttribute> nbAttributes) {
            this.nbAttributes = nbAttributes;
        }

        public Map<String, StyleAttribute> getNbAttributes() {
            return nbAttributes;
        }

        public void setNbTid(String nbTid) {
            this.nbTid = nbTid;
        }

        public String getNbSid() {
            return nbSid;
        }

        public void setStyleId(String styleId) {
            this.styleId = styleId;
        }

        public String getNbTid() {
            return nbTid;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getStyleId() {
            return styleId;
        }

        public void setTemplateId(String templateId) {
            this.templateId = templateId;
        }

        public String getTemplateId() {
            return templateId;
        }

        /**
         * Leaves out the nb ids, the nb attributes and the error info.
         */
        @Override
        public String toString() {
            return "Styles{" +
                    "tagid='" + tagId + '\'' +
                    ", templateid='" + templateId + '\'' +
                    ", styleId='" + styleId + '\'' +
                    ", attribute=" + attributes +
                    '}';
        }
    }

    /**
     * Chooses which JSON text loadStyles parses. After loadConfig returns false, configJson holds
     * that text and styleInfo may carry a note saying which fallback was taken.
     */
    private class ConfigLoader {

        private String tagId, configJson;

        private boolean forceLocal;

        private TagStyles styleInfo;

        public ConfigLoader(String tagId, boolean forceLocal, TagStyles styleInfo, String configJson) {
            this.tagId = tagId;
            this.forceLocal = forceLocal;
            this.styleInfo = styleInfo;
            this.configJson = configJson;
        }

        // returns true when no usable config could be found
        boolean loadConfig() {
            // A forced local load ignores any given JSON and the cache store, and reads only the
            // local store.
            if (forceLocal) {
                configJson = LocalStyleConfig.localStore.getString(tagId, "");
                if (TextUtils.isEmpty(configJson)) return true;
                styleInfo.setErrorInfo("parse error, use local config");
            } else if (LocalStyleConfig.isDisabled(tagId)) {
                configJson = LocalStyleConfig.localStore.getString(tagId, "");
                if (TextUtils.isEmpty(configJson)) return true;
                styleInfo.setErrorInfo("tagid disable, use local config");
                forceLocal = true;
            } else {
                // Given JSON wins with no note. Otherwise the cache store is tried, then the local
                // store, and only the local fallback records a note. forceLocal is set on the
                // fallback paths but is read only at the top of this method.
                if (!TextUtils.isEmpty(configJson)) return false;
                if (TextUtils.isEmpty(configJson = LocalStyleConfig.cacheStore.getString(tagId, ""))) {
                    if (TextUtils.isEmpty(configJson = LocalStyleConfig.localStore.getString(tagId, ""))) {
                        return true;
                    } else {
                        styleInfo.setErrorInfo("config null, use local config");
                        forceLocal = true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns the cached entry if one exists, ignoring the flags and the given JSON. Otherwise it
     * builds, caches and returns new styles, or returns null when no source exists or parsing
     * throws. It is synchronized so two callers for one tag do not both parse. The entry is stored
     * under the tagid read from the JSON, so a later lookup by the argument hits the cache only
     * when the two strings match.
     */
    private synchronized TagStyles loadStyles(String tagId, boolean forceLocal, boolean cacheOnly, String configJson) {
        TagStyles styleInfo = styleCache.get(tagId);
        if (styleInfo == null) {
            try {
                styleInfo = new TagStyles();
                ConfigLoader configLoader = new ConfigLoader(tagId, forceLocal, styleInfo, configJson);
                if (configLoader.loadConfig()) {
                    return null;
                }
                configJson = configLoader.configJson;
                // Malformed text throws here, and the catch returns null without caching anything.
                JSONObject configInfo = new JSONObject(configJson);
                String tagid = configInfo.optString("tagid");
                styleInfo.setTagId(tagid);
                styleInfo.setTemplateId(configInfo.optString("tid"));
                styleInfo.setStyleId(configInfo.optString("sid"));
                styleInfo.setNbSid(configInfo.optString("nbsid"));
                styleInfo.setNbTid(configInfo.optString("nbtid"));
                // An empty or missing nb section falls back to the local store. fillNbIds then
                // replaces the nb ids as well, so the nb ids and nb attributes come from the same
                // source.
                Map nbStyleMap = parseNbAttributes(parseStyleJson(configJson, "nbstyleInfo"));
                if (nbStyleMap == null || nbStyleMap.size() == 0) {
                    LocalStyleConfig.getInstance().loadLocalConfig();
                    String localStyle = LocalStyleConfig.localStore.getString(tagId, "");
                    JSONObject object = parseStyleJson(localStyle, "nbstyleInfo");
                    fillNbIds(localStyle, styleInfo);
                    nbStyleMap = parseNbAttributes(object);
                }
                styleInfo.setNbAttributes(nbStyleMap);
                // The normal section falls back the same way, but the ids read above are kept even
                // when the attributes come from the local store.
                Map normalStyleMap = parseAttributes(parseStyleJson(configJson, "styleInfo"),
                        styleInfo, tagId);
                if (normalStyleMap == null || normalStyleMap.size() == 0) {
                    LocalStyleConfig.getInstance().loadLocalConfig();
                    normalStyleMap = parseAttributes(parseStyleJson(LocalStyleConfig.localStore.getString(tagId, ""), "styleInfo"),
                            styleInfo, tagId);
                }
                styleInfo.setAttributes(normalStyleMap);
                styleCache.put(tagid, styleInfo);
            } catch (Exception e) {
                MLog.e(TAG, "", e);
                return null;
            }
        }
        return styleInfo;
    }

    /**
     * Lazy singleton with double-checked locking; the first call runs the binder setup and the
     * density lookup.
     */
    public static StyleConfigManager getInstance() {
        if (instance == null) {
            synchronized (StyleConfigManager.class) {
                if (instance == null) {
                    instance = new StyleConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are template ids as found in tid or nbtid. A template missing here makes
     * getNativeViewBinder return a placeholder binder.
     */
    private void initBinders() {
        binders = new HashMap<>();

        // The first eight binders spell out inline the same wiring that createBinder builds,
        // except where noted.
        NativeViewBinder nativeByeBye = new NativeViewBinder.Builder(R.layout.style_2_1_native_ad_layout)
                .parentId(R.id.ll_adView).titleId(R.id.tv_title).summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media).iconId(R.id.iv_icon).callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx).adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady).extraContainerID(R.id.rl_container)
                .dislikeAdContainerId(R.id.adx_container).ydAdContainer(R.id.yd_container).build();

        NativeViewBinder nativeIncentive = new NativeViewBinder.Builder(R.layout.style_2_2_native_ad_layout)
                .parentId(R.id.ll_adView).titleId(R.id.tv_title).summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media).iconId(R.id.iv_icon).callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx).adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady).extraContainerID(R.id.rl_container)
                .dislikeAdContainerId(R.id.adx_container).ydAdContainer(R.id.yd_container).build();

        NativeViewBinder nativeCarouselMedia = new NativeViewBinder.Builder(R.layout.style_1_3_native_ad_layout)
                .parentId(R.id.ll_adView).titleId(R.id.tv_title).summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media).iconId(R.id.iv_icon).callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx).adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady).extraContainerID(R.id.rl_container)
                .dislikeAdContainerId(R.id.adx_container).ydAdContainer(R.id.yd_container).build();

        NativeViewBinder nativeMediaBg = new NativeViewBinder.Builder(R.layout.style_1_1_native_ad_layout)
                .parentId(R.id.ll_adView).titleId(R.id.tv_title).summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media).iconId(R.id.iv_icon).callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx).adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady).extraContainerID(R.id.rl_container)
                .dislikeAdContainerId(R.id.adx_container).ydAdContainer(R.id.yd_container).build();

        NativeViewBinder nativeScreen = new NativeViewBinder.Builder(R.layout.style_1_5_native_ad_layout)
                .parentId(R.id.ll_adView).titleId(R.id.tv_title).summaryId(R.id.tv_body).mediaId(R.id.mv_media).iconId(R.id.iv_icon).callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx).adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady).extraContainerID(R.id.rl_container)
                .dislikeAdContainerId(R.id.adx_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container).build();

        // Unlike the others, this binder sets no summary view id.
        NativeViewBinder nativeIconTitle = new NativeViewBinder.Builder(R.layout.style_1_4_native_ad_layout)
                .parentId(R.id.ll_adView).titleId(R.id.tv_title).mediaId(R.id.mv_media).iconId(R.id.iv_icon).callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx).adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady).extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container).build();

        NativeViewBinder nativeTwoBg = new NativeViewBinder.Builder(R.layout.style_3_2_native_ad_layout)
                .parentId(R.id.ll_adView).titleId(R.id.tv_title).summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media).iconId(R.id.iv_icon).callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx).adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady).extraContainerID(R.id.rl_container)
                .dislikeAdContainerId(R.id.adx_container).ydAdContainer(R.id.yd_container).build();
        NativeViewBinder nativeVerticData = new NativeViewBinder.Builder(R.layout.style_3_1_native_ad_layout)
                .parentId(R.id.ll_adView).titleId(R.id.tv_title).summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media).iconId(R.id.iv_icon).callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx).adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady).extraContainerID(R.id.rl_container)
                .dislikeAdContainerId(R.id.adx_container).ydAdContainer(R.id.yd_container).build();

        binders.put("2.1", nativeByeBye);
        binders.put("2.2", nativeIncentive);
        binders.put("1.3", nativeCarouselMedia);
        binders.put("1.1", nativeMediaBg);
        binders.put("1.5", nativeScreen);
        binders.put("1.4", nativeIconTitle);
        binders.put("3.2", nativeTwoBg);
        binders.put("3.1", nativeVerticData);

        // The remaining templates all use the shared wiring from createBinder.
        binders.put("1.2", createBinder(R.layout.style_1_2_native_ad_layout));
        binders.put("1.6", createBinder(R.layout.style_1_6_native_ad_layout));
        binders.put("1.7", createBinder(R.layout.style_1_7_native_ad_layout));
        binders.put("1.8", createBinder(R.layout.style_1_8_native_ad_layout));
        binders.put("1.9", createBinder(R.layout.style_1_9_native_ad_layout));
        binders.put("1.10", createBinder(R.layout.style_1_10_native_ad_layout));
        binders.put("1.11", createBinder(R.layout.style_1_11_native_ad_layout));
        binders.put("1.12", createBinder(R.layout.style_1_12_native_ad_layout));
        binders.put("1.13", createBinder(R.layout.style_1_13_native_ad_layout));
        binders.put("4.1", createBinder(R.layout.style_4_1_native_ad_layout));
        binders.put("4.2", createBinder(R.layout.style_4_2_native_ad_layout));
        binders.put("4.3", createBinder(R.layout.style_4_3_native_ad_layout));
        binders.put("5.1", createBinder(R.layout.style_5_1_native_ad_layout));
        binders.put("5.2", createBinder(R.layout.style_5_2_native_ad_layout));
        binders.put("2.3", createBinder(R.layout.style_2_3_native_ad_layout));
        binders.put("2.4", createBinder(R.layout.style_2_4_native_ad_layout));
        binders.put("6.1", createBinder(R.layout.style_6_1_native_ad_layout));
        binders.put("7.1", createBinder(R.layout.style_7_1_native_ad_layout));

        binders.put("3.3", createBinder(R.layout.style_3_3_native_ad_layout));
        binders.put("3.4", createBinder(R.layout.style_3_4_native_ad_layout));
        binders.put("8.1", createBinder(R.layout.style_8_1_native_ad_layout));
        binders.put("3.5", createBinder(R.layout.style_3_5_native_ad_layout));
    }

    /**
     * Loads the tag's styles if needed and returns the nb map when noBlock is true, else the
     * normal map. Returns null when the tag cannot be loaded.
     */
    public Map<String, StyleAttribute> getStyleAttributes(String tagId, boolean noBlock) {
        TagStyles styleInfo = getTagStyles(tagId, false);
        return styleInfo == null ? null : noBlock ? styleInfo.getNbAttributes() :
                styleInfo.getAttributes();
    }

    /**
     * Builds the normal style map. It returns null if contentObject is null (keys() then throws
     * into the catch) or if any entry is not a JSON object. loadStyles treats that null like an
     * empty map and retries with the local store.
     */
    private Map<String, StyleAttribute> parseAttributes(JSONObject contentObject, TagStyles styleInfo,
                                                        String tagId) {
        Map<String, StyleAttribute> styleMap = new HashMap<>();
        try {
            Iterator<String> keys = contentObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                StyleAttribute attribute = new StyleAttribute();
                JSONObject styleInfoObject = contentObject.optJSONObject(key);
                if (null == styleInfoObject) {
                    MLog.e(TAG, "infoObject is null--->" + key);
                    return null;
                }
                fillAttribute(key, attribute, styleInfoObject);
                // Template-specific overrides run after fillAttribute, so they replace whatever
                // the JSON set. The cta left margin of 12 is not scaled.
                if ("cta".equals(key)) {
                    switch (styleInfo.getTemplateId()) {
                        case "1.4":
                        case "1.5":
                        case "1.8":
                        case "3.1":
                        case "3.3":
                        case "3.4":
                        case "3.5":
                            attribute.marginLeft = 12;
                            break;
                        default:
                            break;
                    }
                }
                // For these two templates an adx right margin of 0 is raised to 1; any other value
                // is kept.
                if ("adx".equals(key)) {
                    String tid = styleInfo.getTemplateId();
                    switch (tid) {
                        case "3.4":
                        case "4.3":
                            if (attribute.marginRight == 0) {
                                attribute.marginRight = 1;
                            }
                            break;
                        default:
                            break;
                    }

                }
                styleMap.put(key, attribute);
            }
            // A synthetic carousel entry is added after the loop and replaces any JSON entry named
            // carousel. setCarousel later updates this same object.
            StyleAttribute attribute = new StyleAttribute();
            attribute.carousel = AdConfigManager.getInstance().isCarousel(tagId);
            styleMap.put("carousel", attribute);
            // Margin alignment depends on the template. For 1.2 and 1.6 the icon takes the img
            // left margin; for any 5.x template the img takes the icon's. Both cases need icon and
            // img entries.
            if ("1.2".equals(styleInfo.getTemplateId()) || "1.6".equals(styleInfo.getTemplateId())) {
                changeIconAttribute(styleMap);
            }
            if (styleInfo.getTemplateId().startsWith("5.")) {
                changeImgAttribute(styleMap);
            }
            return styleMap;
        } catch (Exception e) {
            MLog.e(TAG, "parserNativeAttribute exception = " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies one JSON element into attribute through the helpers below, so lengths are scaled and
     * bad numbers become 0, except for the icon radius. Normal and nb parsing both use it.
     */
    private void fillAttribute(String key, StyleAttribute attribute, JSONObject styleInfoObject) {
        String distance = styleInfoObject.optString("distance");
        // distance is top,bottom,left,right. Fewer than four parts leaves all margins at 0, and
        // extra parts are ignored. For example, "4,8,0,1" at scale 1.2 gives 4, 9, 0, 1.
        if (!TextUtils.isEmpty(distance)) {
            String[] spaceStrs = distance.split(",");
            if (spaceStrs.length >= 4) {
                attribute.marginTop = getInt(spaceStrs[0]);
                attribute.marginBottom = getInt(spaceStrs[1]);
                attribute.marginLeft = getInt(spaceStrs[2]);
                attribute.marginRight = getInt(spaceStrs[3]);
            }
        }
        // Icon size is a scaled length, while every other element reads size as an unscaled text
        // size.
        if ("icon".equals(key)) {
            attribute.size = getInt(styleInfoObject.optString("size"));
        } else {
            attribute.size = getTextSize(styleInfoObject.optString("size"));
        }
        attribute.width = getInt(styleInfoObject.optString("width"));
        attribute.color = styleInfoObject.optString("color");
        attribute.bold = getBoolean(styleInfoObject.optString("bold"));
        attribute.interaction = getBoolean(styleInfoObject.optString("interaction"));
        attribute.ratio = getFloat(styleInfoObject.optString("ratio"));
        attribute.strategy = styleInfoObject.optString("strategy");
        if ("icon".equals(key)) {
            // icon corner radius is capped at half of the icon size
            float size = Float.parseFloat(styleInfoObject.optString("size"));
            float radius = Float.parseFloat(styleInfoObject.optString("radius"));
            float radiu = 3 * radius / size;
            if (radiu > 0.5) {
                attribute.radius = (float) (attribute.size * 0.5);
            } else {
                attribute.radius = attribute.size * radiu;
            }
        } else {
            // Other elements take radius × 3 × scale, truncated; for example, "4" at scale 1 gives
            // 12.
            attribute.radius = getFloatradius(styleInfoObject.optString("radius"));
        }

        // padding uses the same top,bottom,left,right order and the same four-part rule as
        // distance.
        String padding = styleInfoObject.optString("padding");
        if (!TextUtils.isEmpty(padding)) {
            String[] paddingStrings = padding.split(",");
            if (paddingStrings.length >= 4) {
                attribute.paddingTop = getInt(paddingStrings[0]);
                attribute.paddingBottom = getInt(paddingStrings[1]);
                attribute.paddingLeft = getInt(paddingStrings[2]);
                attribute.paddingRight = getInt(paddingStrings[3]);
            }
        }
        attribute.fontColor = styleInfoObject.optString("fontColor");
        // btnSize is width,height, and unless both parts are present neither is set.
        String size = styleInfoObject.optString("btnSize");
        if (!TextUtils.isEmpty(size)) {
            String[] sizeStrings = size.split(",");
            if (sizeStrings.length >= 2) {
                attribute.btnWidth = getInt(sizeStrings[0]);
                attribute.btnHeight = getInt(sizeStrings[1]);
            }
        }
        attribute.btnColor = styleInfoObject.optString("btnColor");
        attribute.btnTransparent = getFloatTransparent(styleInfoObject.optString("btnTransparent"));
        attribute.transparent = getFloatTransparent(styleInfoObject.optString("transparent"));
        // borderRadius is scaled by getInt and then tripled; borderThickness is scaled and then
        // converted from dips to pixels.
        attribute.borderRadius = getInt(styleInfoObject.optString("borderRadius")) * 3;
        attribute.borderThickness = DeviceUtils.dipsToIntPixels(getInt(
                styleInfoObject.optString("borderThickness")), AppContextProvider.getContext());
        attribute.borderColor = styleInfoObject.optString("borderColor");
        attribute.toColor = styleInfoObject.optString("toColor");
        attribute.start = getLong(styleInfoObject.optString("start"));
        attribute.duration = getLong(styleInfoObject.optString("duration"));
        attribute.darkColor = styleInfoObject.optString("darkColor");
        attribute.darkFontColor = styleInfoObject.optString("darkFontColor");
        attribute.darkBtnColor = styleInfoObject.optString("darkBtnColor");
        attribute.darkBorderColor = styleInfoObject.optString("darkBorderColor");
        attribute.darkTransparent = styleInfoObject.optString("darkTransparent");
        attribute.text = styleInfoObject.optString("text");
        attribute.intlTags = getBoolean(styleInfoObject.optString("intltags"));
        attribute.wordToColor = styleInfoObject.optString("wordToColor");
        attribute.wordStart = getLong(styleInfoObject.optString("wordStart"));
        attribute.wordDuration = getLong(styleInfoObject.optString("wordDuration"));
        attribute.lineSpace = getInt(styleInfoObject.optString("lineSpace"));
        // These two use optInt directly, so they are not scaled and default to 0.
        attribute.fontWeight = styleInfoObject.optInt("fontWeight");
        attribute.location = styleInfoObject.optInt("location");
    }

    /**
     * Works like parseAttributes but applies no template overrides and adds no carousel entry.
     * Null input or any non-object entry yields null, while an empty object yields an empty map.
     */
    private Map parseNbAttributes(JSONObject nbObject) {
        try {
            Map<String, StyleAttribute> nbStyleMap = new HashMap<>();
            if (null == nbObject) return null;
            Iterator<String> keys = nbObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                StyleAttribute attribute = new StyleAttribute();
                JSONObject styleInfoObject = nbObject.optJSONObject(key);
                if (null == styleInfoObject) return null;
                fillAttribute(key, attribute, styleInfoObject);
                nbStyleMap.put(key, attribute);
            }
            return nbStyleMap;
        } catch (Exception e) {
            MLog.e(TAG, "parseNbAttribute excption : " + e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the nb ids from the given JSON text. Empty text leaves them unchanged, and
     * malformed text is only logged.
     */
    private void fillNbIds(String styleConfigJson, TagStyles styleInfo) {
        if (!TextUtils.isEmpty(styleConfigJson)) {
            try {
                JSONObject object = new JSONObject(styleConfigJson);
                styleInfo.setNbSid(object.optString("nbsid"));
                styleInfo.setNbTid(object.optString("nbtid"));
            } catch (Exception e) {
                MLog.e(TAG, "bottomPocketData exception : " + e.getMessage());
            }
        }
    }

    /**
     * Copies the img left margin onto the icon; nothing changes unless both entries exist.
     */
    private void changeIconAttribute(Map<String, StyleAttribute> attributes) {
        try {
            StyleAttribute iconAttribute = attributes.get("icon");
            StyleAttribute imgAttribute = attributes.get("img");
            if (iconAttribute != null && imgAttribute != null) {
                iconAttribute.marginLeft = imgAttribute.marginLeft;
            }

        } catch (Exception e) {
            MLog.e(TAG, "changeIconAttribute error", e);
        }
    }

    /**
     * Works in the reverse direction of changeIconAttribute, copying the icon left margin onto img
     * under the same both-entries condition.
     */
    private void changeImgAttribute(Map<String, StyleAttribute> attributes) {
        try {
            StyleAttribute iconAttribute = attributes.get("icon");
            StyleAttribute imgAttribute = attributes.get("img");
            if (iconAttribute != null && imgAttribute != null) {
                imgAttribute.marginLeft = iconAttribute.marginLeft;
            }

        } catch (Exception e) {
            MLog.e(TAG, "changeIconAttribute error", e);
        }
    }

    /**
     * Parses a trimmed integer and scales values above 1, truncating. At scale 1.2, "10" gives 12
     * and "5" gives 6, while "1", "0" and negatives are returned as they are. Empty or non-numeric
     * input gives 0.
     */
    private int getInt(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                int i = Integer.valueOf(value.trim());
                if (i <= 1) {
                    return i;
                }
                return (int) (scale * i);
            }
        } catch (Exception e) {
            MLog.e(TAG, "getInt exception", e);
        }
        return 0;
    }

    /**
     * Unscaled integer parse; empty or non-numeric input gives 0.
     */
    private int getTextSize(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.valueOf(value.trim());
            }
        } catch (Exception e) {
            MLog.e(TAG, "getTextSize exception", e);
        }
        return 0;
    }

    /**
     * Joins the style id and the nb style id with a dash; for example, "7" and an empty nbsid give
     * "7-". Returns null when the tag has no styles.
     */
    public String getStyleKey(String tagid) {
        TagStyles styleInfo = getTagStyles(tagid, false);
        return styleInfo == null ? null : (styleInfo.getStyleId() + "-" + styleInfo.getNbSid());
    }

    /**
     * Applies only to templates in SUPPORTED_VERSIONS, and only when the configured img width and
     * the given width are both positive. The given width is stored unscaled in the cached
     * attribute, so every later reader of this tag sees it. A null normal map throws into the
     * catch and is only logged.
     */
    public void setImgWidthFromMedia(String tagId, int width) {
        try {
            MLog.d(TAG, "tagId : " + tagId + "get width from media : " + width);
            TagStyles styleInfo = getTagStyles(tagId, false);
            if (styleInfo != null) {
                String tig = styleInfo.getTemplateId();
                if (!SUPPORTED_VERSIONS.contains(tig)) {
                    return;
                }
                MLog.d(TAG, "get width from media, tig : " + tig);
                StyleAttribute imgAttribute = styleInfo.getAttributes().get("img");
                if (null != imgAttribute && imgAttribute.width > 0 && width > 0) {
                    imgAttribute.width = width;
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "setAttributesImgWidth error", e);
        }
    }

    /**
     * Parses the given JSON for a tag unless the tag is already cached. The result is discarded
     * here, so the call only fills the cache. An empty string falls through to the cache and local
     * stores.
     */
    public void preloadStyle(String tagid, String configJson) {
        loadStyles(tagid, false, true, configJson);
    }

    /**
     * useLoacl forces the local store on the first load only; a cached entry is returned
     * regardless.
     */
    public TagStyles getTagStyles(String tagid, boolean useLoacl) {
        return loadStyles(tagid, useLoacl, false, null);
    }

    /**
     * Picks the binder by nbtid when noBlock is true, else by tid. An unknown id gets a fresh
     * binder built with layout -1 and no error info. A known id returns the shared binder from the
     * map with this tag's error info written onto it, and that info stays for the next caller of
     * the same template until overwritten. Returns null when the tag has no styles.
     */
    public NativeViewBinder getNativeViewBinder(String tagid, boolean noBlock) {
        TagStyles styleInfo = getTagStyles(tagid, false);
        if (styleInfo != null) {
            NativeViewBinder binder = binders.get(
                    noBlock ? styleInfo.getNbTid() : styleInfo.getTemplateId());
            if (binder == null) {
                return new NativeViewBinder.Builder(-1).build();
            }
            binder.setErrorInfo(styleInfo.getErrorInfo());
            return binder;
        }
        return null;
    }

    /**
     * Works only on an already cached tag and its synthetic carousel entry, and never triggers a
     * load. The lookup uses the key loadStyles stored under, which is the tagid from the JSON.
     */
    public synchronized void setCarousel(String tagId, boolean carousel) {
        TagStyles styleInfo = styleCache.get(tagId);
        if (styleInfo != null && styleInfo.attributes != null && styleInfo.attributes.get("carousel") != null) {
            styleInfo.attributes.get("carousel").carousel = carousel;
        }
    }

    /**
     * Trimmed float parse; empty or invalid input gives 0.
     */
    private float getFloat(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.valueOf(value.trim());
            }
        } catch (Exception e) {
            MLog.e(TAG, "getFloat exception", e);
        }
        return 0;
    }

    /**
     * Trimmed long parse; empty or invalid input gives 0.
     */
    private long getLong(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Long.valueOf(value.trim());
            }
        } catch (Exception e) {
            MLog.e(TAG, "getLong exception", e);
        }
        return 0;
    }

    /**
     * "0" and "1" are matched exactly, before trimming. Anything else is trimmed and is true only
     * for "true" in any letter case. Empty input gives false.
     */
    private boolean getBoolean(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                if (value.equals("0")) { // 0 for false
                    return false;
                }
                if (value.equals("1")) { // 1 for true
                    return true;
                }
                return Boolean.parseBoolean(value.trim());
            }
        } catch (Exception e) {
            MLog.e(TAG, "getBoolean exception", e);
        }
        return false;
    }

    /**
     * Same parse as getFloat with its own log message. There is no range check, so values outside
     * 0..1 pass through unchanged.
     */
    private float getFloatTransparent(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.valueOf(value.trim());
            }
        } catch (Exception e) {
            MLog.e(TAG, "getFloatTransparent exception", e);
        }
        return 0;
    }

    /**
     * Parses an integer, multiplies it by 3 and by scale, and truncates. Unlike getInt, values of
     * 1 or less are scaled too; for example, "1" at scale 1.2 gives 3.
     */
    private int getFloatradius(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return (int) (Integer.valueOf(value.trim()) * 3 * scale);
            }
        } catch (Exception e) {
            MLog.e(TAG, "getFloatradius exception", e);
        }
        return 0;
    }

    /**
     * Accepts the section either as a nested object or as a string holding JSON. Returns null when
     * the key is absent or empty, and logs and returns null for malformed or empty input.
     */
    private JSONObject parseStyleJson(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject object = jsonObject.optJSONObject(key);
            if (object == null) {
                String s = jsonObject.optString(key);
                if (!TextUtils.isEmpty(s)) {
                    object = new JSONObject(s);
                }
            }
            return object;
        } catch (Exception e) {
            MLog.e(TAG, "parseStyleStringToJson exception : " + e.getMessage());
            return null;
        }
    }

    /**
     * Plain mutable holder for one element's style. Lengths are already scaled by fillAttribute,
     * and colors stay as the raw strings from the JSON.
     */
    public static class StyleAttribute {

        public int marginTop, marginBottom, marginLeft, marginRight, size, width, btnWidth, btnHeight,
                borderRadius, borderThickness, paddingTop, paddingBottom, paddingLeft, paddingRight,
                lineSpace, fontWeight, location;

        public String color, fontColor, btnColor, borderColor, toColor;

        public boolean bold, interaction, intlTags;

        public float radius, transparent, btnTransparent, ratio;

        public String strategy, darkColor, darkFontColor, darkBtnColor, darkBorderColor, darkTransparent,
                text, wordToColor;

        public long start, duration, wordStart, wordDuration;

        /**
         * Set only on the synthetic carousel entry, from the ad config at parse time and later by
         * setCarousel.
         */
        public boolean carousel;

        public StyleAttribute() {
        }

        /**
         * Omits text, intlTags, the word animation fields, lineSpace, fontWeight, location and
         * carousel.
         */
        @Override
        public String toString() {
            return "Attribute{" +
                    "marginTop=" + marginTop +
                    ", marginBottom=" + marginBottom +
                    ", marginLeft=" + marginLeft +
                    ", marginRight=" + marginRight +
                    ", size=" + size +
                    ", width=" + width +
                    ", color='" + color + '\'' +
                    ", bold=" + bold +
                    ", interaction=" + interaction +
                    ", ratio=" + ratio +
                    ", strategy='" + strategy + '\'' +
                    ", radius=" + radius +
                    ", paddingTop=" + paddingTop +
                    ", paddingBottom=" + paddingBottom +
                    ", paddingLeft=" + paddingLeft +
                    ", paddingRight=" + paddingRight +
                    ", fontColor='" + fontColor + '\'' +
                    ", btnWidth=" + btnWidth +
                    ", btnHeight=" + btnHeight +
                    ", btnColor='" + btnColor + '\'' +
                    ", btnTransparent=" + "'" + btnTransparent + '\'' +
                    ", borderRadius=" + borderRadius +
                    ", borderThickness=" + borderThickness +
                    ", borderColor='" + borderColor + '\'' +
                    ", toColor='" + toColor + '\'' +
                    ", start=" + start +
                    ", duration=" + duration +
                    ", darkColor='" + darkColor + '\'' +
                    ", darkFontColor='" + darkFontColor + '\'' +
                    ", darkBtnColor='" + darkBtnColor + '\'' +
                    ", darkBorderColor='" + darkBorderColor + '\'' +
                    ", darkTransparent='" + darkTransparent + '\'' +
                    '}';
        }
    }
}
