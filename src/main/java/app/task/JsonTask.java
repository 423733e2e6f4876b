/*
 * Base for background tasks that produce a string. When the result arrives on the main thread, the
 * task reports itself to an optional TaskListener, which is how a queue learns to start the next
 * task. ResultCallback lets subclasses read and store the last data sent.
 */
package app.task;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class JsonTask extends AsyncTask<Object, Void, String> {
    private TaskListener listener;
    protected final ResultCallback callback;

    public interface ResultCallback {
        void saveLastData(JSONObject data);

        JSONObject getLastData();
    }

    public interface TaskListener {
        void onTaskFinished(JsonTask jsonTask);
    }

    public JsonTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(String result) {
        if (this.listener != null) {
            this.listener.onTaskFinished(this);
        }
    }

    public void start(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
}
