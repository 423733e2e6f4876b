/*
 * Adds the target channel keys, the JSON payload and a timestamp to a task; the keys are copied,
 * so later changes to the caller's set do not reach the task.
 */
package app.task;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class KeyedJsonTask extends JsonTask {
    protected final HashSet<String> keys;
    protected final JSONObject params;
    protected final long timestamp;

    public KeyedJsonTask(ResultCallback callback, HashSet<String> keys, JSONObject params, long timestamp) {
        super(callback);
        this.keys = new HashSet<>(keys);
        this.params = params;
        this.timestamp = timestamp;
    }
}
