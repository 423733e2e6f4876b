package scan;

import android.content.Context;
import android.util.Log;

import com.miui.cleaner.manager.engine.AbsEngine;
import com.miui.cleaner.manager.engine.EngineDesc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import app.install.InstallSource;
import app.clean.model.ScanItem;
import whitelist.WhiteListManager;
import manager.CleanManager;

public class ScanTask implements Runnable {
    /**
     * Shared by every ScanTask: at most two engine scans run at once across all tasks, and further
     * engines wait in the queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(2,
            new ThreadFactory() {
                private final AtomicInteger threadNumber = new AtomicInteger(1);

                public Thread newThread(Runnable r) {
                    // Threads are named "ScanTask #1", "ScanTask #2" and so on, in creation order.
                    return new Thread(r, "ScanTask #" + threadNumber.getAndIncrement());
                }
            });
    private static AtomicInteger idCounter = new AtomicInteger();


    private Context context;

    private HashMap<AbsEngine, CleanRequest> engineResults = new HashMap<AbsEngine, CleanRequest>();
    private CleanRequest scanParams;
    private ScanCallback callback;
    private AbsEngine.EngineScanListener engineListener = new EngineListener();
    private AtomicInteger finishedCount = new AtomicInteger();
    private int engineCount = 0;
    private WhiteListManager fileFilter;
    private int taskId;
    private boolean cancelled;

    public ScanTask(Context context, CleanRequest scanParams) {
        this.context = context;
        this.scanParams = scanParams;
        // Ids start at 0 and are unique per instance within the process.
        taskId = idCounter.getAndIncrement();
        initScan();
    }

    private void initScan() {
        Log.i("ScanTask", "ScanTask " + this.hashCode() + " initScan");
        // Runs before the descriptor list is read below, so the weights it sets are already in
        // place when the engines are created.
        applyScanMode();
        List<EngineDesc> descList = EngineDesc.getOrderedList();
        synchronized (engineResults) {
            for (EngineDesc engineDesc : descList) {
                CleanRequest params = scanParams.createForEngine(engineDesc, engineDesc.supportFunction,
                        true);
                // Only engines whose request has at least one type item are created. If none
                // qualify, engineCount stays 0, onEngineFinished never runs and no finish or
                // cancel callback fires.
                if (params != null && params.typeItems != null && params.typeItems.size() > 0) {
                    // Each per-engine request carries the parent request's options.
                    params.setOptions(scanParams.getOptions());
                    AbsEngine engine = AbsEngine.createEngine(engineDesc, context, engineListener);
                    engineResults.put(engine, params);
                }
            }
            // This value is the target count for onEngineFinished.
            engineCount = engineResults.size();
        }
    }

    private void notifyCallback() {
        if (callback != null) {
            if (cancelled) {
                callback.onScanCanceled(this);
            } else {
                callback.onScanFinished(this);
            }
        }
    }

    /**
     * Sets the weight on the descriptors returned by getOrderedList; engines with other names keep
     * their weight.
     */
    private void applyEngineWeights(int xiaomiEngineWeight, int tencentEngineWeight) {
        for (EngineDesc engineDesc : EngineDesc.getOrderedList()) {
            if (engineDesc.name.equals("XIAOMI")) {
                engineDesc.weight = xiaomiEngineWeight;
            } else if (engineDesc.name.equals("TENCENT")) {
                engineDesc.weight = tencentEngineWeight;
            }
        }
    }

    private void applyScanMode() {
        try {
            InstallSource installSource = CleanManager.getInstance(context).getInstallSource();
            switch (installSource) {
                case BY_XIAOMI:
                    applyEngineWeights(2, 1);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure here leaves the engine weights unchanged, and the scan goes ahead.
            e.printStackTrace();
        }
    }

    // Notifies the callback once every engine has either finished or been cancelled.
    private void onEngineFinished() {
        // Finished and cancelled engines both count. The == test fires the callback once, when the
        // last engine reports.
        if (finishedCount.incrementAndGet() == engineCount) {
            notifyCallback();
        }
    }

    public void cancelScan() {
        Log.i("ScanTask", "ScanTask " + this.hashCode() + " cancelScan");
        // Set before the engines are cancelled, so the final callback takes the cancelled path.
        this.cancelled = true;
        synchronized (engineResults) {
            for (Map.Entry<AbsEngine, CleanRequest> result : engineResults.entrySet()) {
                AbsEngine engine = result.getKey();
                engine.cancelScan();
            }
        }
    }

    public int getTaskId() {
        return taskId;
    }


    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public void startScan() {
        Log.i("ScanTask", "ScanTask " + this.hashCode() + " startScan");
        // Fires before any engine is submitted to the pool.
        if (callback != null) {
            callback.onScanStarted(this);
        }
        // Assigned before any engine starts, because the engine callbacks below read it.
        fileFilter = WhiteListManager.getInstance(context);
        synchronized (engineResults) {
            for (Map.Entry<AbsEngine, CleanRequest> result : engineResults.entrySet()) {
                AbsEngine engine = result.getKey();
                final CleanRequest request = result.getValue();
                threadPool.execute(new Runnable() {
                    public void run() {
                        engine.startScan(request);
                    }
                });
            }
        }
    }

    public void run() {
        // Lets the task itself be handed to an executor.
        startScan();
    }


    public interface ScanCallback {
        void onScanStarted(ScanTask self);

        void onScanFinished(ScanTask self);

        void onScanCanceled(ScanTask self);

        void onScanItem(ScanTask self, int position, String path);

        void onTypeScanStarted(ScanTask self, int type);

        void onTypeScanFinished(ScanTask self, int type);

        void onTargetFound(ScanTask self, int type, String path, ScanItem target);

        void onTargetFileSize(ScanTask self, int type, String path, long size, int count, boolean done);
    }

    private class EngineListener implements AbsEngine.EngineScanListener {
        public void onScanCanceled(AbsEngine engine) {
            Log.i("ScanTask", "ScanTask " + ScanTask.this.hashCode() + " onScanCanceled engine :" + engine.getClass().getName());
            onEngineFinished();
        }

        public void onScanFinished(AbsEngine engine) {
            Log.i("ScanTask", "ScanTask " + ScanTask.this.hashCode() + " onScanFinished engine :" + engine.getClass().getName());
            onEngineFinished();
        }

        public void onScanStarted(AbsEngine engine) {
            Log.i("ScanTask", "ScanTask " + ScanTask.this.hashCode() + " onScanStarted engine :" + engine.getClass().getName());
        }

        public void onTargetScanFileSize(AbsEngine engine, int type, String fileName, long size,
                                     int fileCount, boolean isCurrentDir) {
            // Whitelisted files are not reported to the callback.
            if (fileFilter.isWhiteListed(fileName)) {
                return;
            }
            if (callback != null) {
                callback.onTargetFileSize(ScanTask.this, type, fileName, size, fileCount, isCurrentDir);
            }
        }

        public void onTypeScanStarted(AbsEngine engine, int type) {
            if (callback != null) {
                callback.onTypeScanStarted(ScanTask.this, type);
            }
        }

        public void onTypeScanFinished(AbsEngine engine, int type) {
            if (callback != null) {
                callback.onTypeScanFinished(ScanTask.this, type);
            }
        }

        public void onTargetScan(AbsEngine engine, int type, String fullPath,
                                 ScanItem target) {

            // Whitelisted paths and null targets are dropped before the selection state is
            // touched.
            if (fileFilter.isWhiteListed(fullPath) || target == null) {
                return;
            }
            // Resets the selection to the item's default each time it is reported.
            target.setSelected(target.isDefaultSelected());
            if (callback != null) {
                callback.onTargetFound(ScanTask.this, type, fullPath, target);
            }
        }

        public void onScan(AbsEngine engine, int type, String path) {
            if (callback != null) {
                callback.onScanItem(ScanTask.this, type, path);
            }
        }
    }

}
