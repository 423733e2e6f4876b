/*
 * Formats a value for CallLogCleaner by looking up a contact name in ContactCache; any exception
 * or error is swallowed and yields null.
 */
package com.xiaomi.privacy.cleaner;

import com.xiaomi.callback.Formatter;
import com.xiaomi.privacy.browser.ContactCache;

class CallLogValueResolver implements Formatter {
final CallLogCleaner cleaner;

CallLogValueResolver(CallLogCleaner c) {
  cleaner = c;
}

@Override
public String format(String s, boolean b) {
  String str = null;
  try {
    str = ContactCache.getInstance(cleaner.context).lookupName(s, b);
  } catch (Exception | Error ex) {
  }
  return str;
}
}
