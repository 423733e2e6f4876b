/*
 * A process-wide singleton that keeps the application context. startScan builds a ScanTask for the
 * request, records it by id in a SparseArray, attaches a MainThreadCallback wrapping the listener,
 * starts the task and returns its id. cancel looks the id up and asks that task to stop. Every
 * report from a task is reposted to the main looper, whatever thread sent it. The finished and
 * cancelled reports also drop the task from the map, so an id can be cancelled only while its task
 * is running. Access to the tasks map is guarded by synchronizing on the map itself.
 */
package scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import app.clean.model.ScanItem;

/**
 * Starts ScanTasks and hands their reports to a ScanListener on the main thread; keeps the
 * running tasks by id so that they can be cancelled.
 */
public class ScanManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ScanManager instance;

    private final Context context;
    /**
     * Bound to the main looper, so every posted report runs on the main thread whoever posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by task id; an entry lives from startScan until its task reports finished or
     * cancelled.
     */
    private final SparseArray<ScanTask> tasks = new SparseArray<>();

    private ScanManager(Context context) {
        // Only the application context is kept, so the singleton never holds an activity. Later
        // getInstance calls ignore their context argument.
        this.context = context.getApplicationContext();
    }

    public static synchronized ScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanManager(context);
        }
        return instance;
    }

    public static ScanManager from(Context context) {
        return getInstance(context);
    }

    public int scan(CleanRequest request, ScanListener listener) {
        return startScan(request, listener);
    }

    /** Returns the task id for cancel. */
    public int startScan(CleanRequest request, ScanListener listener) {
        ScanTask task = new ScanTask(context, request);
        synchronized (tasks) {
            // Registered before the task starts, so that a finish or cancel reported during
            // startScan finds the entry to remove.
            tasks.put(task.getTaskId(), task);
        }
        // Set before the task starts, so the task's first reports already go through it.
        task.setCallback(new MainThreadCallback(listener));
        task.startScan();
        return task.getTaskId();
    }

    public void cancel(int taskId) {
        ScanTask task;
        // Only the lookup is locked; cancelScan runs after the lock is released.
        synchronized (tasks) {
            task = tasks.get(taskId);
        }
        // An unknown id, or one whose task has already ended, is ignored.
        if (task != null) {
            task.cancelScan();
        }
    }

    private void remove(ScanTask task) {
        synchronized (tasks) {
            tasks.remove(task.getTaskId());
        }
    }

    private class MainThreadCallback implements ScanTask.ScanCallback {
        private final ScanListener listener;

        MainThreadCallback(ScanListener listener) {
            this.listener = listener;
        }

        /** Always queued, also from the main thread, so that the reports keep their order. */
        private void post(Runnable runnable) {
            mainHandler.post(runnable);
        }

        @Override
        public void onScanStarted(ScanTask self) {
            post(listener::onScanStarted);
        }

        @Override
        public void onScanFinished(ScanTask self) {
            // The task leaves the map at once on the reporting thread, while the listener hears
            // about it later on the main thread.
            remove(self);
            post(listener::onScanFinished);
        }

        @Override
        public void onScanCanceled(ScanTask self) {
            remove(self);
            post(listener::onScanCanceled);
        }

        @Override
        public void onScanItem(ScanTask self, int type, String path) {
            // The lambda captures its values, so each queued report keeps the arguments of its own
            // call.
            post(() -> listener.onScan(type, path));
        }

        @Override
        public void onTypeScanStarted(ScanTask self, int type) {
            post(() -> listener.onTypeScanStarted(type));
        }

        @Override
        public void onTypeScanFinished(ScanTask self, int type) {
            post(() -> listener.onTypeScanFinished(type));
        }

        @Override
        public void onTargetFound(ScanTask self, int type, String path, ScanItem target) {
            post(() -> listener.onTargetScan(type, path, target));
        }

        @Override
        public void onTargetFileSize(ScanTask self, int type, String path, long size, int count, boolean done) {
            post(() -> listener.onFileScanned(type, path, size, count, done));
        }
    }
}
