/*
 * Unlike Android's call-log provider, route gives null for calls/<id>, so it serves only the whole
 * table.
 */
package hostproviders;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's call-log provider (authority "call_log"): content://call_log/calls
 * holds every call.
 */
public class CallLogProvider extends TableProvider {
    @Override
    protected String[] schema() {
        return new String[]{"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " name TEXT, date INTEGER, type INTEGER, duration INTEGER)"};
    }

    @Override
    protected String[] route(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() == 1 && path.get(0).equals("calls") ? new String[]{"calls", null, null} : null;
    }
}
