package m2;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: ScriptInjector. Puts the OM script into an ad's HTML. */
public final class d_2 {

    private d_2() {
    }

    /** injectScriptContentIntoHtml: the script in a script tag right after <head> (or <html>, or first). */
    public static String a(String scriptContent, String html) {
        String tag = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        String lower = html.toLowerCase(java.util.Locale.ROOT);
        for (String open : new String[] {"<head", "<html"}) {
            int start = lower.indexOf(open);
            if (start >= 0) {
                int end = html.indexOf('>', start);
                if (end >= 0) {
                    return html.substring(0, end + 1) + tag + html.substring(end + 1);
                }
            }
        }
        return tag + html;
    }
}
