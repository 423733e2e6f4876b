/*
 * Builds a request signature by joining host, path and parameters into one string and hashing it,
 * together with the key, through MD5Util.md5.
 */
package dislike;

import com.xiaomi.utils.MD5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import http.NameValuePair;

/**
 * Signs a request: the MD5 of host, path, the parameters sorted by name as name=value joined by
 * '&', and the key.
 */
public class DislikeHelper {

    public static String sign(String host, String path, List<NameValuePair> params, String key) {
        // Sorts a copy, so the caller's list keeps its order. Collections.sort is stable, so equal
        // names stay in input order, and a null name throws.
        List<NameValuePair> sorted = new ArrayList<>(params);
        Collections.sort(sorted, (a, b) -> a.getName().compareTo(b.getName()));
        // Example: host "a.com", path "/p", params b=2 then a=1, key K hashes "a.com/p?a=1&b=2K".
        // A null value is appended as "null".
        StringBuilder sb = new StringBuilder().append(host).append(path).append('?');
        for (int i = 0; i < sorted.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(sorted.get(i).getName()).append('=').append(sorted.get(i).getValue());
        }
        return MD5Util.md5(sb.append(key).toString());
    }
}
