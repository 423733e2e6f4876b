/*
 * Static string and path helpers: the parts of slash-separated paths, extensions, lower-casing,
 * splitting, HTML rendering with fallbacks and number parsing. The only shared state is the
 * lower-case flag, which updateLowerCaseFlag sets from the stored locale and toLowerCaseSafe
 * reads, so the ASCII-only branch applies only after that update has run for a matching region.
 */
package com.xiaomi.util.helper.text;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.settings.AppPreferences;

import java.io.File;

public class StringUtils {

    /**
     * Starts true, selecting String.toLowerCase; updateLowerCaseFlag sets it false for the two
     * listed regions, selecting the ASCII loop.
     */
    private static boolean useBuiltinLowerCase = true;

    /**
     * Return the parent path with the path separator at the end.
     *
     * @param path The path.
     * @return the parent path including the trailing path separator,
     *         Or null if there's no parent.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }

        // A separator at index 0 gives null, so "/a" has no parent, while "/a/b" gives "/a/" with
        // its separator; no separator also gives null.
        int lastIndex = path.lastIndexOf(File.separatorChar);
        if (-1 != lastIndex && lastIndex != 0) {
            return path.substring(0, lastIndex + 1);
        } else {
            return null;
        }
    }


    /**
     * 转换小写（可改为单纯的字符处理）
     *
     * @param text
     * @return
     */
    public static String toLowerCaseSafe(String text) {
        // This branch comes before the empty check, so a null text reaches toLowerCase directly.
        if (useBuiltinLowerCase) {
            return text.toLowerCase();
        }
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        char[] chars = text.toCharArray();
        if (chars == null) {
            return text;
        }
        // Only A–Z shift, by the fixed distance from 'A' to 'a'; other characters stay, so "ÄB"
        // becomes "Äb".
        for (int i = 0; i < chars.length; i++) {
            if ('A' <= chars[i] && chars[i] <= 'Z') {
                chars[i] = (char)(chars[i] + 'a' - 'A');
            }
        }
        return String.valueOf(chars);
    }

    /**
     * reg is a regular expression. When splitting leaves nothing, as for "," split on ",", the
     * original string comes back as the only element.
     */
    public static String[] splitString(String str, String reg) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(reg)) {
            return null;
        }
        try {
            String[] strs = str.split(reg);
            if (strs == null || strs.length <= 0) {
                return new String[]{str};
            }
            return strs;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // A trailing dot or no dot gives ""; a dot in a directory counts too, so "dir.v2/file"
        // gives "v2/file".
        int lastIndex = fileName.lastIndexOf(".");
        String ext = "";
        if (-1 != lastIndex && fileName.length() - 1 != lastIndex) {
            ext = fileName.substring(lastIndex + 1, fileName.length());
        }
        return ext;
    }

    public static CharSequence htmlToText(String htmlText) {
        CharSequence text = "";
        try {
            text = Html.fromHtml(htmlText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


    public static String getPackagePart(String className) {
        String packageName = "";
        int index = className.lastIndexOf('.');
        if (index != -1) {
            packageName = className.substring(0, index);
        }
        return packageName;
    }

    public static String getDirectoryPath(String className) {
        String directoryName = "";
        int index = className.lastIndexOf('/');
        if (index != -1) {
            directoryName = className.substring(0, index);
        }
        return directoryName;
    }

    /**
     * Split at the last '/', like getDirectoryPath; a bare name with no slash gives "", not the
     * name.
     */
    public static String getFileName(String fullPath) {
        String fileName = "";
        int index = fullPath.lastIndexOf('/');
        if (index != -1) {
            fileName = fullPath.substring(index + 1, fullPath.length());
        }
        return fileName;
    }

    /**
     * TextUtils.isGraphic rejects spaces and control characters, so "a b\n" becomes "ab".
     */
    public static String stripNonPrintable(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        char[] tempChars = text.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : tempChars) {
            if (TextUtils.isGraphic(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static boolean containsString(String[] targetStrings, String str) {
        if (targetStrings == null || targetStrings.length <= 0 || TextUtils.isEmpty(str)) {
            return false;
        }
        for (String s : targetStrings) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (str.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If formatting or HTML parsing throws, the string resource is formatted with the same
     * arguments and returned as plain text.
     */
    public static CharSequence getFormattedHtmlOrResource(Context context, String htmlTemplate,
                                                          int resId, Object... objs) {
        try {
            String str = String.format(htmlTemplate, objs);
            return Html.fromHtml(str);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(resId, objs);
        }
    }

    /**
     * Null or unparsable text, out-of-range values included, keeps defaultValue.
     */
    public static long parseLongOrDefault(String string, long defaultValue) {
        long value = defaultValue;
        try {
            if (string != null) {
                value = Long.valueOf(string);
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Tries altTemplate formatted, then htmlTemplate formatted, then htmlTemplate raw, and parses
     * the result as HTML. With both templates empty, htmlTemplate itself is returned; a parse
     * failure gives an empty text.
     */
    public static CharSequence formatHtmlWithFallback(String htmlTemplate, String altTemplate,
                                                      Object... args) {
        CharSequence text = htmlTemplate;
        // the alternative template wins when it is set
        String result = altTemplate;
        if (TextUtils.isEmpty(result)) {
            result = htmlTemplate;
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                result = String.format(result, args);
            } catch (Exception e) {
                try {
                    result = String.format(htmlTemplate, args);
                } catch (Exception e1) {
                    result = htmlTemplate;
                }
            }
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                text = Html.fromHtml(result);
            } catch (Exception e) {
                text = "";
            }
        }
        return text;
    }

    /**
     * Matching either listed region, ignoring case, selects the ASCII branch; any other country
     * restores the built-in one. A null context leaves the flag unchanged.
     */
    public static void updateLowerCaseFlag() {
        Context appContext = XiaomiSecurityApplication.getInstance().getApplicationContext();
        if (appContext == null) {
            return;
        }

        LocaleInfo locale =
                AppPreferences.getInstance(appContext).getLocaleInfo(appContext);
        boolean bMatchRegion = locale.getCountry().equalsIgnoreCase(LocaleInfo.PRIMARY_ASCII_LOWER_CASE_REGION)
                || locale.getCountry().equalsIgnoreCase(LocaleInfo.SECONDARY_ASCII_LOWER_CASE_REGION);

        useBuiltinLowerCase = !bMatchRegion;
    }
}
