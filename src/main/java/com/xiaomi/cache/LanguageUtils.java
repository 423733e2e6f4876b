/*
 * Reads and writes the network-access preference and builds a lowercase language tag from the
 * stored locale, falling back to "en". Every method goes through AppPreferences.getInstance, and
 * getAppLanguageTag uses the application context.
 */
package com.xiaomi.cache;

import android.content.Context;
import android.text.TextUtils;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.settings.AppPreferences;

import java.util.Locale;

public class LanguageUtils {
    public static boolean isEnabled(Context context) {
        return AppPreferences.getInstance(context).isNetworkAccessEnabled();
    }

    public static void setEnabled(Context context, boolean enabled) {
        AppPreferences.getInstance(context).setNetworkAccessEnabled(enabled);
    }

    public static String getAppLanguageTag() {
        return getLanguageTag(XiaomiSecurityApplication.getInstance().getApplicationContext());
    }

    /**
     * The language is lowercased; when country is non-null, a null language becomes empty and a
     * non-empty country is appended after a dash, also lowercased.
     */
    public static String getLanguageTag(Context context) {
        LocaleInfo localeInfo = AppPreferences.getInstance(context).getLocaleInfo(context);
        String language = localeInfo.getLanguage();
        String country = localeInfo.getCountry();
        if (language != null) {
            language = language.toLowerCase(Locale.ENGLISH);
        }
        if (country != null) {
            StringBuilder sb = new StringBuilder();
            String emptyText = "";
            if (TextUtils.isEmpty(language)) {
                language = emptyText;
            }
            sb.append(language);
            // Examples: ZH with CN gives zh-cn, a null language with US gives -us, and fr with an
            // empty country gives fr.
            if (!TextUtils.isEmpty(country)) {
                sb.append("-" + country.toLowerCase(Locale.ENGLISH));
            }
            language = sb.toString();
        }
        // Only an empty or null result becomes en, for example when both language and country are
        // null.
        return TextUtils.isEmpty(language) ? "en" : language;
    }
}
