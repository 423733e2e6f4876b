/*
 * Holds one locale's language and country, or a package name, plus an enabled flag. Shared
 * lowercase language codes and uppercase region codes sit alongside. Each constructor fills only
 * one kind of identity and leaves the other at its field default.
 */
package com.xiaomi.locale;

import android.content.Context;

/**
 * Container for Locale data.
 */
public class LocaleInfo {
    public static String langAr = "ar";
    public static String langCs = "cs";
    public static String langDe = "de";
    public static String langEl = "el";
    public static String langEn = "en";
    public static String langEs = "es";
    public static String langFr = "fr";
    public static String langId = "id";
    public static String langIn = "in";
    public static String langNl = "nl";
    public static String langNb = "nb";
    public static String langPl = "pl";
    public static String langPt = "pt";
    public static String langRo = "ro";
    public static String langRu = "ru";
    public static String langTr = "tr";
    public static String langUk = "uk";
    public static String langZh = "zh";
    public static String langIt = "it";
    /**
     * Both he and iw, like id and in, are kept because java.util.Locale may report Hebrew and
     * Indonesian under either the old or the new code.
     */
    public static String langHe = "he";
    public static String langIw = "iw";
    public static String langKo = "ko";
    public static String langHi = "hi";
    public static String langTh = "th";
    public static String langVi = "vi";
    public static String langHr = "hr";
    public static String langJa = "ja";
    public static String langHu = "hu";
    public static String langSk = "sk";

    /**
     * Region codes are upper case, the form that Locale.getCountry returns.
     */
    public static String regionBR = "BR";
    public static String regionCN = "CN";
    public static String regionIN = "IN";
    public static String regionTW = "TW";
    public static String regionUS = "US";

    /**
     * defaultLanguage and defaultCountry hold plain keys, not ISO codes.
     */
    public static String defaultLanguage = "language_default";

    public static String defaultCountry = "country_default";

    /** Regions whose locale lower-cases "I" to a dotless i, so StringUtils lower-cases ASCII itself. */
    public static final String PRIMARY_ASCII_LOWER_CASE_REGION = "TR";
    public static final String SECONDARY_ASCII_LOWER_CASE_REGION = "AZ";

    private Context context = null;

    /**
     * Language and country stay at their empty-string defaults, and enabled starts false.
     */
    public LocaleInfo(Context context, String packageName){
        this.packageName = packageName;
        this.context = context;
    }

    public LocaleInfo(Context context, String language, String country) {
        // Null arguments become empty strings, so getLanguage and getCountry never return null
        // after this constructor. packageName stays null.
        this.language = (language == null) ? "" : language;
        this.country = (country == null) ? "" : country;
        this.context = context;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Field initializers run before any constructor body, so the constructors' assignments
     * override these defaults even though the fields are declared below them.
     */
    private boolean enabled = false;

    private String country = "";
    private String language = "";
    private String packageName;
}
