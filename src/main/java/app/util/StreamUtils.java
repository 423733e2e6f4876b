/*
 * Reads asset files and input streams fully into strings. readAssetText opens the asset, decodes
 * it as UTF-8 through readStream, and gives null when that fails.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StreamUtils {
    public static String readAssetText(Context context, String filePath) {
        AssetManager am = context.getAssets();
        String result = null;
        try {
            // An IOException from opening or reading is printed, and the method returns null.
            result = readStream(am.open(filePath), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String readStream(InputStream is, String encoding) throws IOException {
        Reader reader = null;
        try {
            reader = new InputStreamReader(is, encoding);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[512];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, length);
            }

            return sb.toString();
        } finally {
            if (reader != null) {
                // Closing the reader also closes the wrapped stream.
                reader.close();
            }
        }
    }
}
