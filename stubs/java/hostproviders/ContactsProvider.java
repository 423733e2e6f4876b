package hostproviders;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), serving only
 * the phone numbers with their contact names at content://com.android.contacts/data/phones.
 */
public class ContactsProvider extends TableProvider {
    @Override
    protected String[] schema() {
        return new String[]{"CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT)"};
    }

    @Override
    protected String[] route(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")
                ? new String[]{"phones", null, null} : null;
    }
}
