/*
 * Builds JSON objects with integer x, y, width and height keys, and adds a long timestamp key to
 * an existing object. The checked JSONException from org.json is caught and dropped, so neither
 * method throws it.
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON form of a view's on-screen bounds, as the visibility visitors report them. */
public final class ViewJson {

    private ViewJson() {
    }

    public static JSONObject create(int x, int y, int width, int height) {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x);
            json.put("y", y);
            json.put("width", width);
            json.put("height", height);
        } catch (JSONException ignored) {
            // keys are never null and values are ints
        }
        return json;
    }

    public static void putTimestamp(JSONObject json, long timestamp) {
        try {
            json.put("timestamp", timestamp);
        } catch (JSONException ignored) {
            // the key is never null
        }
    }
}
