/*
 * Static helpers that turn raw app-info strings into display text: a millisecond timestamp becomes
 * a dd/MM/yyyy date in the default locale, an "&"-separated category keeps its first part, and a
 * download count is abbreviated. Each returns null or empty input unchanged, and the two numeric
 * helpers return null when parsing fails.
 */
package com.xiaomi.mobileads.columbus;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetAppsInfoUtils {
    private static final String TAG = "GetAppsInfoUtils";

    //将毫秒时间戳格式化为日期, eg.dd/MM/yyyy
    public static String formatDate(String appInfoDate) {
        if (TextUtils.isEmpty(appInfoDate)) {
            return appInfoDate;
        }

        try {
            // A non-numeric string makes parseLong throw, which is logged and yields null.
            Date date = new Date(Long.parseLong(appInfoDate));
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            return sdf.format(date);
        } catch (Exception e) {
            MLog.e(TAG, "formatDate error");
        }
        return null;
    }

    //获取分类名称
    public static String getCategoryName(String categoryName) {
        if (TextUtils.isEmpty(categoryName)) {
            return categoryName;
        }
        // Example: "Games&Puzzle" gives "Games"; an input of just "&" splits into an empty array,
        // so the original "&" is returned.
        String[] categoryNames = categoryName.split("&");
        return categoryNames.length > 0 ? categoryNames[0] : categoryName;
    }

    //获取format后的下载数,eg.123K+
    public static String getDownloadCount(String formatDownloadCount) {
        if (TextUtils.isEmpty(formatDownloadCount)) {
            return formatDownloadCount;
        }
        try {
            StringBuilder builder = new StringBuilder();
            long downLoads = Long.parseLong(formatDownloadCount);
            // Integer division truncates: 999 stays "999", 123456 gives "123K+", 2500000 gives
            // "2M+"; negative counts fall into the first branch and are printed as is.
            if (downLoads < 1000) {
                builder.append(downLoads);
            } else if (downLoads < 1000000) {
                builder.append(downLoads / 1000);
                builder.append("K+");
            } else {
                builder.append(downLoads / 1000000);
                builder.append("M+");
            }
            // The builder always receives a number above, so this returns the built text.
            return TextUtils.isEmpty(builder) ? null : builder.toString();
        } catch (Exception e) {
            MLog.e(TAG, "getDownloadCount error");
        }
        return null;
    }

}
