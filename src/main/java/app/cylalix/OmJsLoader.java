/*
 * Recovers script text from config. The string from ConfigCache.getOMJS() is Base64-decoded,
 * gunzipped and read as UTF-8. loadOmJs returns null when the cached value is null or empty, or
 * when any step throws; the exception is logged through MLog.
 */
package app.cylalix;

import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.remote.ConfigCache;
import com.miui.zeus.logger.MLog;
import com.fenmevex.security.update.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public final class OmJsLoader {

    private static String charset = "UTF-8";

    public static String loadOmJs() {
        try {
            String base64 = ConfigCache.getInstance().getOMJS();
            if (TextUtils.isEmpty(base64)) {
                return null;
            } else {
                byte[] bytes = Base64Util.decode(base64);
                byte[] decompressBytes = gunzip(bytes);
                return new String(decompressBytes, charset);
            }
        } catch (Exception e) {
            MLog.d("", "", e);
            return null;
        }
    }

    private static byte[] gunzip(byte[] data) {
        // Null or zero-length input skips the GZIP stream entirely and yields an empty array.
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            GZIPInputStream ginzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int offset;
            // Reads in 256-byte chunks until read returns -1. For example, 600 decompressed bytes
            // arrive as 256, 256 and 88.
            while((offset = ginzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // on failure whatever was decompressed so far is returned
        return out.toByteArray();
    }
}
