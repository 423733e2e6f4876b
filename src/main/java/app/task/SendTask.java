/*
 * Sends the payload to the listed channels only when it differs from the last data the callback
 * holds, and records it as the new last data when it does.
 */
package app.task;

import android.text.TextUtils;

import java.util.HashSet;

import channel.Channel;
import registry.ChannelRegistry;
import util.JsonUtils;

import org.json.JSONObject;

public class SendTask extends app.task.KeyedJsonTask {
    public SendTask(app.task.JsonTask.ResultCallback callback, HashSet<String> keys, JSONObject params, long timestamp) {
        super(callback, keys, params, timestamp);
    }

    private void notifyListeners(String data) {
        ChannelRegistry config = ChannelRegistry.getInstance();
        if (config != null) {
            for (Channel k : config.getChannels()) {
                if (this.keys.contains(k.getKey())) {
                    k.getListener().onDataSent(data, this.timestamp);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result means the payload was unchanged, so channels are skipped, but the base
        // call still runs so that a waiting queue is released.
        if (!TextUtils.isEmpty(result)) {
            notifyListeners(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(Object... args) {
        // Nothing to report when the data matches what was stored last time.
        if (JsonUtils.isSame(this.params, this.callback.getLastData())) {
            return null;
        }
        // Stored before returning, so an identical payload in the next task is treated as
        // unchanged.
        this.callback.saveLastData(this.params);
        return this.params.toString();
    }
}
