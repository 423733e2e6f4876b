/*
 * Adapts SmsCleaner to the Formatter callback: format resolves the given string to a name through
 * the ContactCache singleton for the cleaner's context, passing the boolean flag through
 * unchanged.
 */
package com.xiaomi.privacy.cleaner;

import com.xiaomi.callback.Formatter;
import com.xiaomi.privacy.browser.ContactCache;

class SmsTextFilter implements Formatter {
    final SmsCleaner cleaner;

    SmsTextFilter(SmsCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public String format(String str, boolean paramBoolean) {
        String result = null;
        try {
            result = ContactCache.getInstance(cleaner.context).lookupName(str, paramBoolean);
        } catch (Exception | Error e) {
            // a failed lookup yields null
        }
        return result;
    }
}
