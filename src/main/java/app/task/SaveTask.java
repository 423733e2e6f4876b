/*
 * Turns the payload into a string in the background. It then hands that string and the timestamp
 * to the onDataSaved listener of every registered channel whose key was given, before the base
 * class notifies the task listener.
 */
package app.task;

import java.util.HashSet;

import channel.Channel;
import registry.ChannelRegistry;

import org.json.JSONObject;

public class SaveTask extends app.task.KeyedJsonTask {
    public SaveTask(app.task.JsonTask.ResultCallback callback, HashSet<String> keys, JSONObject params, long timestamp) {
        super(callback, keys, params, timestamp);
    }

    private void notifyListeners(String data) {
        ChannelRegistry config = ChannelRegistry.getInstance();
        if (config != null) {
            for (Channel k : config.getChannels()) {
                if (this.keys.contains(k.getKey())) {
                    k.getListener().onDataSaved(data, this.timestamp);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String data) {
        notifyListeners(data);
        // Called last so that the queue only moves on after the channels have been told.
        super.onPostExecute(data);
    }

    @Override
    protected String doInBackground(Object... args) {
        return this.params.toString();
    }
}
