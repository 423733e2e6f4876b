/*
 * Unlike Android's SMS provider, route gives null for folder paths such as inbox or sent.
 */
package hostproviders;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's message provider (authority "sms"): content://sms/ holds every
 * message, content://sms/&lt;id&gt; one message and content://sms/conversations/&lt;thread&gt;
 * one thread.
 */
public class SmsProvider extends TableProvider {
    @Override
    protected String[] schema() {
        return new String[]{"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 0)"};
    }

    @Override
    protected String[] route(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty()) {
            return new String[]{"sms", null, null};
        }
        if (path.size() == 2 && path.get(0).equals("conversations")) {
            return new String[]{"sms", "thread_id = ?", path.get(1)};
        }
        if (path.size() == 1 && path.get(0).matches("\\d+")) {
            return new String[]{"sms", "_id = ?", path.get(0)};
        }
        return null;
    }
}
