/*
 * Keeps an in-memory map from phone number to contact display name, filled by loadContacts from
 * the phone data provider and read by lookupName. Both methods remove spaces and hyphens from
 * numbers so the keys line up. The singleton holds the application context rather than the
 * caller's.
 */
package com.xiaomi.cache2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactNameCache {
    private static ContactNameCache s_instance;
    private Context context;
    private Map nameByNumber;

    private ContactNameCache(Context context) {
        nameByNumber = null;
        this.context = context.getApplicationContext();
        nameByNumber = new HashMap();
    }

    public static ContactNameCache getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new ContactNameCache(context);
        }
        return s_instance;
    }

    public void clear() {
        nameByNumber.clear();
    }

    @SuppressLint("NewApi")
    public void loadContacts() {
        // Cleared first, so contacts that have been removed do not remain; a failed query leaves
        // the map empty or partly filled.
        nameByNumber.clear();

        String[] projection = new String[]{"display_name", "data1"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String displayName = cursor.getString(0);
                    // When two rows normalize to the same number, the later row's name wins.
                    String number = cursor.getString(1).replace(" ", "").replace("-", "");
                    nameByNumber.put(number, displayName);
                } while (cursor.moveToNext());
            }
            if (cursor == null) {
                return;
            }
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } catch (Error e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                } catch (Error e5) {
                    e5.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Tries an exact match first. When none is found and isExtension is set, it tries suffix
     * matching, but only for numbers longer than 8 characters. It returns "" instead of null when
     * nothing matches.
     */
    public String lookupName(String rawNumber, boolean isExtension) {
        String name = null;
        String number = rawNumber.replace(" ", "").replace("-", "");
        String otherCandidated = (String) nameByNumber.get(number);
        if (otherCandidated != null || !isExtension) {
            name = otherCandidated;
        } else if (number.length() > 8) {
            if (number.startsWith("+")) {
                // Tries suffixes from length minus 2 down to 9 characters; "+861234567890" tries
                // "61234567890", then "1234567890", then "234567890".
                for (int i = number.length() - 2; i > 8; i--) {
                    name = (String) nameByNumber.get(number.substring(number.length() - i, number.length()));
                    if (name != null) {
                        break;
                    }
                }
            } else {
                // Without '+', it looks for a stored '+' number 2 to 5 characters longer that ends
                // with this number, for example "+861234567890" for "1234567890"; the first hit in
                // HashMap order wins.
                Iterator iterator = nameByNumber.keySet().iterator();
                while (iterator.hasNext()) {
                    String candidate = (String) iterator.next();
                    if (!candidate.startsWith("+")) {
                        continue;
                    }
                    if (candidate.length() - number.length() <= 5 && candidate.length() - number.length() >= 2 && candidate.endsWith(number)) {
                        name = (String) nameByNumber.get(candidate);
                        break;
                    }
                }
            }
        }

        return name != null ? name : "";
    }
}
