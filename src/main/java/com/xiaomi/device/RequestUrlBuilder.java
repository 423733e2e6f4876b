/*
 * Builds query strings for server requests from device, locale, version and network details read
 * at call time. buildCommonParams assembles the shared parameters. The other methods either return
 * that string unchanged or append request-specific keys such as a recommendation type, an ad type
 * or a cloud config file version. Each call rebuilds the string and stamps the current time, so
 * results from separate calls can differ.
 */
package com.xiaomi.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.util.NetworkUtil;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.settings.AppPreferences;

public final class RequestUrlBuilder {

    public static String baseUrl() {
        return buildCommonParams();
    }

    public static String recommendedDprUrl() {
        return buildCommonParams() + "&recommendedtype=dpr";
    }

    public static String fullUrlWithVersions() {
       // These versions are only null-checked, so an empty but non-null value still adds its key
       // with no value; a non-empty data version appears twice, as dataversion in the common part
       // and as dbversion here.
       String dataVersion = UpdateManager.getInstance().getDataVersion();
        String filterVersion = AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext()).getFilterListVersion(null);
        String baseUrl = buildCommonParams();
        if (dataVersion != null) {
            baseUrl = baseUrl + "&dbversion=" + dataVersion;
        }
        if (filterVersion != null) {
            baseUrl = baseUrl + "&jsonversion=" + filterVersion;
        }
        return baseUrl;
    }

    public static String defaultUrl() {
        return buildCommonParams();
    }

    public static String buildCommonParams() {
        Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
        StringBuilder sb = new StringBuilder();
        String localestring = DeviceInfo.getLocaleString();
        // Only this parameter starts with a question mark, so when the locale string is empty the
        // result begins with an ampersand instead.
        if (!TextUtils.isEmpty(localestring)) {
            sb.append("?");
            sb.append("phonelanguage=");
            // Spaces are removed from values but nothing else is escaped, so the values go into
            // the query as they are.
            sb.append(localestring.replace(" ", ""));
        }
        String localeTag = localeTag(context);
        if (!TextUtils.isEmpty(localeTag)) {
            sb.append("&");
            sb.append("language=");
            sb.append(localeTag);
        }
        String mcc = DeviceInfo.getMcc(context);
        if (!TextUtils.isEmpty(mcc)) {
            sb.append("&");
            sb.append("mcc=");
            sb.append(mcc);
        }
        String mnc = DeviceInfo.getMnc(context);
        if (!TextUtils.isEmpty(mnc)) {
            sb.append("&");
            sb.append("mnc=");
            sb.append(mnc);
        }
        String version = UpdateManager.getInstance().getApkVersion();
        if (!TextUtils.isEmpty(version)) {
            sb.append("&");
            sb.append("apkversion=");
            sb.append(version.replace(" ", ""));
        }
        version = UpdateManager.getInstance().getDataVersion();
        if (!TextUtils.isEmpty(version)) {
            sb.append("&");
            sb.append("dataversion=");
            sb.append(version.replace(" ", ""));
        }
        String buildValue = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(buildValue)) {
            sb.append("&");
            sb.append("sdkversion=");
            sb.append(buildValue.replace(" ", ""));
        }

        buildValue = Build.MODEL;
        if (!TextUtils.isEmpty(buildValue)) {
            sb.append("&");
            sb.append("device=");
            sb.append(buildValue.replace(" ", ""));
        }

        // networkstate is always present: wifi when Wi-Fi is connected and normal otherwise.
        sb.append("&");
        sb.append("networkstate=");
        sb.append(NetworkUtil.isWifiConnected(context)? "wifi" : "normal");
        //Adds channelId string field
         String channelIdStr = DeviceInfo.getVersionString();
         if(!TextUtils.isEmpty(channelIdStr)) {
         sb.append("&");
           sb.append("channelid=");
           sb.append(channelIdStr.replace(" ", ""));
         }

        // The package name is a non-empty constant, so this check always passes and pkg is always
        // sent.
        String strPackageName = "com.xiaomi.sdk";
        if(!TextUtils.isEmpty(strPackageName)) {
            sb.append("&");
            sb.append("pkg=");
            sb.append(strPackageName.replace(" ", ""));
        }

        String strPackageName2 = Integer.toString(1);
        sb.append("&");
        sb.append("miuisdk=");
        sb.append(strPackageName2);

        // Milliseconds since the epoch, so each built string carries its own build time.
        String strCurrentTime = Long.toString(System.currentTimeMillis());
        sb.append("&");
        sb.append("currenttime=");
        sb.append(strCurrentTime);
        return sb.toString();
    }

    public static String recommendedMainUrl() {
        return buildCommonParams() + "&recommendedtype=mainrecommendation";
    }

    public static String cloudConfigUrl(String fileType) {
        // The stored version is concatenated as returned, and string concatenation writes null as
        // the text null.
        String sb = "&cloudcfgtype=" +
                fileType +
                "&" +
                "fileversion=" +
                AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext()).getCloudCfgVersion(fileType);
        return buildCommonParams() + sb;
    }

    public static String funcRecommendationUrl() {
        return buildCommonParams() + "&recommendedtype=funcrecommendation";
    }

    public static String basicUrl() {
        return buildCommonParams();
    }

    public static String plainUrl() {
        return buildCommonParams();
    }

    public static String adUrl(String type) {
        return buildCommonParams() + "&adtype=" + type;
    }

    public static String paramsWithoutQuery() {
        // Removes every question mark, not just the leading one, so any inside a value also
        // disappear.
        return buildCommonParams().replace("?", "");
    }

    public static String localeTag(Context context) {
        // Joins language and country with an underscore, so en and US give en_US; the country is
        // dropped when empty, and an empty language yields null, so buildCommonParams skips the
        // language key.
        LocaleInfo info = AppPreferences.getInstance(context).getLocaleInfo(context);
        String language = info.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            String country = info.getCountry();
            if (!TextUtils.isEmpty(country)) {
                language = language + "_" + country;
            }
            return language.replace(" ", "");
        }
        return null;
    }
}
