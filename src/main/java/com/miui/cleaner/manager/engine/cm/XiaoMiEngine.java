/*
 * Runs a junk-file scan through a bound clean service, relays its results to an
 * EngineScanListener, and updates the service's data files. startScan binds the service, and once
 * the service is connected and set up with the locale and network permission, each requested scan
 * type is queued as its own task whose callback reports to one shared inner listener. That
 * listener forwards paths and items, groups non-white-listed empty folders into a single item, and
 * counts finished types down on an atomic counter. When the counter reaches zero, the end is
 * reported once and the service is unbound once. Cancelling or losing the connection sets a shared
 * flag that stops forwarding and turns the final report into a cancel.
 */
package com.miui.cleaner.manager.engine.cm;

import whitelist.WhiteListManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.control.UpdateController;
import com.miui.cleaner.go.R;
import com.miui.cleaner.manager.engine.AbsEngine;
import com.miui.cleaner.manager.engine.cm.callbacks.AdDirScanCallBack;
import com.miui.cleaner.manager.engine.cm.callbacks.BigFileScanCallBack;
import com.miui.cleaner.manager.engine.cm.callbacks.CacheDirScanCallBack;
import com.miui.cleaner.manager.engine.cm.callbacks.ResidualScanCallBack;
import com.miui.cleaner.manager.engine.cm.callbacks.XMTypeScanListener;
import com.xiaomi.sdk.IXiaomiCleaner;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.clean.model.ScanItem;

import scan.CleanRequest;

import manager.CleanManager;

import app.resources.EventBus;

import app.util.ScanTaskManager;
import app.util.ServiceBinder;
import app.util.NetworkAccessUtils;

public class XiaoMiEngine extends AbsEngine {
    private static final String CLEAN_SERVICE_ACTION = "com.xiaomi.action.sdk.CleanService";
    private static final String TAG = "XiaoMiEngine";
    /**
     * Receives every scan event. It may be null (first constructor), in which case nothing is
     * reported and notifyScanFinished never marks the scan finished.
     */
    private EngineScanListener mEngineScanListener;
    /**
     * Group item for empty folders. It is created on the first empty folder and sent once, just
     * before onScanFinished.
     */
    private ScanItem mEmptyDirModel;
    private MyServiceConnection mServiceConnection;
    /**
     * Number of requested scan types that have not yet reported finished. verifyAlreadyFinish ends
     * the scan when this drops to zero.
     */
    private AtomicInteger mTaskCount = new AtomicInteger();
    /**
     * Set by cancelScan or a lost connection. Once set, the inner listener stops forwarding,
     * onScan returns true, and the final report is onScanCanceled.
     */
    private boolean mIsCanceled = false;
    private XMTypeScanListener mCMTypeScanListener = new MyCMTypeScanListener();

    /**
     * The two locks and their flags make release and the end-of-scan report happen at most once
     * each, even when several type tasks finish at the same moment.
     */
    private Object mReleaseLock = new Object();
    private Object mFinishLock = new Object();
    private boolean mIsRelease = false;
    private boolean mIsFinished = false;
    /**
     * Guards creating and growing mEmptyDirModel, since targets can arrive from several scan tasks
     * at once.
     */
    private Object emptyDirLock = new Object();
    /**
     * Tag of the ad-folder scan callback, or -1 until that scan starts. cancelScan passes it to
     * ScanTaskManager.removeTarget.
     */
    private volatile int mAdTag = -1;

    /**
     * Binds the clean service; reports a disconnect if binding fails.
     *
     * @param listener ServiceStatusListener
     */
    private void init(ServiceStatusListener listener) {
        // The connection is stored in a field because release later needs the same object to
        // unbind.
        mServiceConnection = new MyServiceConnection(listener);
        Log.i(TAG, "XiaoMiEngine " + this.hashCode() + " init");
        Context context = getContext();
        Intent intent = new Intent(CLEAN_SERVICE_ACTION);
        // Limits the intent to a service inside this app's own package.
        intent.setPackage(context.getPackageName());
        if (!ServiceBinder.bindService(context, intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            // A failed bind goes straight to the disconnect path, which for a scan marks it
            // canceled and reports the end.
            listener.onServiceDisconnected();
        }
    }

    private int mappedToCMMask(CleanRequest.ScanRange scanRange) {
        // Any range other than advanced or superpower maps to 1. For example, SCAN_RANGE_ADVANCED
        // gives 3, and any other value gives 1.
        int cmRange = 1;
        switch (scanRange) {
            case SCAN_RANGE_ADVANCED:
            case SCAN_RANGE_SUPERPOWER:
                cmRange = 3;
                break;
            default:
                break;
        }
        return cmRange;
    }

    public XiaoMiEngine(Context context) {
        super(context);
    }

    public XiaoMiEngine(Context context, EngineScanListener scanListener) {
        super(context);
        mEngineScanListener = scanListener;
    }

    private void notifyScanFinished() {
        synchronized (mFinishLock) {
            // Only the first call reports anything. Later calls from cancel, disconnect or the
            // counter reaching zero are ignored once mIsFinished is set.
            if (!mIsFinished && mEngineScanListener != null) {
                Log.i(TAG, "XiaoMiEngine " + this.hashCode() + " scan finished");
                if (mIsCanceled) {
                    mEngineScanListener.onScanCanceled(this);
                } else {
                    if (mEmptyDirModel != null) {
                        // The empty-folder group is sent as one target before the finish event, so
                        // listeners see it as part of the result.
                        mEngineScanListener.onTargetScan(this,
                                2, "pkg_empty_folder", mEmptyDirModel);
                    }
                    mEngineScanListener.onScanFinished(this);
                }
                mIsFinished = true;
            }
        }
    }


    /**
     * Called after each scan type finishes; once all types are done,
     * reports the end of the scan and releases the service.
     */
    private void verifyAlreadyFinish() {
        // Example: with three requested types the counter starts at 3. The first two finishes
        // leave 2 and then 1, and only the third, reaching 0, reports the end and unbinds.
        int count = mTaskCount.decrementAndGet();
        if (count == 0) {
            notifyScanFinished();
            release();
        }
    }

    @Override
    public void cancelScan() {
        Log.i(TAG, "XiaoMiEngine " + this.hashCode() + " try cancel");
        // The flag is set before notifying so that notifyScanFinished reports onScanCanceled
        // rather than onScanFinished.
        mIsCanceled = true;
        notifyScanFinished();
        ScanTaskManager.getInstance().removeTarget(mAdTag);
    }

    /**
     * 白名单 package name add cache 白名单
     */
    public String[] getPackageWhiteList() {
        // Copies the white-listed package names into an array. These are passed to the cache scans
        // (types 1 and 2048).
        WhiteListManager whiteListManager = WhiteListManager.getInstance(getContext());
        List<String> list = whiteListManager.getWhiteListPackages();
        String[] array = new String[list.size()];
        array = list.toArray(array);
        return array;
    }

    public String[] getPathWhiteList() {
        // Path suffixes from the white list, passed to the residual scan (type 2).
        WhiteListManager whiteListManager = WhiteListManager.getInstance(getContext());
        List<String> list = whiteListManager.getPathSuffixes();
        String[] array = new String[list.size()];
        array = list.toArray(array);
        return array;
    }

    public void release() {
        synchronized (mReleaseLock) {
            if (!mIsRelease) {
                Log.i(TAG, "XiaoMiEngine " + this.hashCode() + " release");
                // Unbinds the same connection created in init. The mIsRelease flag stops a second
                // unbind when the end of the scan is reached by more than one path.
                getContext().unbindService(mServiceConnection);
                mIsRelease = true;
            }
        }
    }

    /**
     * Carries the bind outcome from MyServiceConnection back to the code that started the bind. A
     * null cleaner means setup failed.
     */
    public interface ServiceStatusListener {
        void onServiceConnected(IXiaomiCleaner iksCleaner);

        void onServiceDisconnected();
    }

    @Override
    public void update(final EngineUpdateListener listener) {
        // The data files are updated in this process: a check against the update server, then the
        // download and install of the newer files it names.
        final UpdateController controller = UpdateManager.getInstance().getController();
        controller.setCallback(new UpdateController.UpdateCallback() {
            @Override
            public void onResult(int result) {
                // A result of 0 is reported as success and any other value as failure, and the raw
                // code is passed along in both cases.
                listener.onUpdateFinished(XiaoMiEngine.this,
                        result == 0 ? UPDATE_TYPE_SUCCESS : UPDATE_TYPE_UPDATE_FAILED, result);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onComplete(int result, long size, String version) {
                // 0 with a size: newer files were found; 1: the server has nothing newer.
                if (result == 0 && size > 0) {
                    controller.start();
                } else {
                    listener.onUpdateFinished(XiaoMiEngine.this,
                            result == 1 ? UPDATE_TYPE_NO_UPDATE : UPDATE_TYPE_UPDATE_FAILED, result);
                }
            }
        });
        try {
            controller.reset();
        } catch (RuntimeException e) {
            // A check is already running (the one at start); it reports to the callback above.
            Log.i(TAG, "update already running");
        }
    }

    @Override
    public void startScan(final CleanRequest cleanRequest) {
        long start = System.currentTimeMillis();
        init(new ServiceStatusListener() {

            @Override
            public void onServiceConnected(final IXiaomiCleaner iksCleaner) {
                // The cleaner is null when setup in MyServiceConnection threw. A cancel that came
                // before the connection also ends here, so no scan type is started.
                if (iksCleaner == null || mIsCanceled) {
                    Log.i(TAG, "XiaoMiEngine " + XiaoMiEngine.this.hashCode() + " init error quit scan");
                    notifyScanFinished();
                    release();
                    return;
                }
                if (mEngineScanListener != null) {
                    mEngineScanListener.onScanStarted(XiaoMiEngine.this);
                }
                Log.i(TAG, "XiaoMiEngine " + XiaoMiEngine.this.hashCode() + " start scan");
                HashMap<Integer, CleanRequest.ScanRange> hashMap = cleanRequest.getScanRanges();
                // The counter is set to the number of requested types before any task is queued.
                // Otherwise a fast type could finish first and drive the count to zero early. An
                // empty range map ends the scan at once.
                mTaskCount.getAndSet(hashMap.size());
                if (hashMap.isEmpty()) {
                    notifyScanFinished();
                    release();
                }
                for (final Map.Entry<Integer, CleanRequest.ScanRange> entry : hashMap.entrySet()) {
                    // Each scan type runs as a separate task. All of them report through the same
                    // mCMTypeScanListener and therefore the same counter.
                    EventBus.getInstance().executeHeavy(new Runnable() {
                        @Override
                        public void run() {
                            int range = mappedToCMMask(entry.getValue());
                            try {
                                // Keys are scan-type flags from the request. A key not matched
                                // here starts nothing and counts as finished.
                                if (entry.getKey() == 4096) {
                                    mCMTypeScanListener.onTypeScanStarted(entry.getKey());
                                    iksCleaner.scanBigFile(new BigFileScanCallBack(getContext(), mCMTypeScanListener));
                                } else if (entry.getKey() == 1) {
                                    mCMTypeScanListener.onTypeScanStarted(entry.getKey());
                                    String[] whiteList = getPackageWhiteList();
                                    // Cache scan using the package white list and the mapped
                                    // range. Type 2048 below does the same with its own type in
                                    // the callback.
                                    iksCleaner.scanCacheForWhite(range, new CacheDirScanCallBack(getContext(), 1, mCMTypeScanListener), whiteList);
                                } else if (entry.getKey() == 2) {
                                    mCMTypeScanListener.onTypeScanStarted(entry.getKey());
                                    String[] whiteList = getPathWhiteList();
                                    // Residual scan uses the path-suffix white list rather than
                                    // the package list.
                                    iksCleaner.scanResidualForWhite(range, new ResidualScanCallBack(mCMTypeScanListener), whiteList);
                                } else if (entry.getKey() == 8) {
                                    mCMTypeScanListener.onTypeScanStarted(entry.getKey());
                                    AdDirScanCallBack adDirScanCallBack = new AdDirScanCallBack(mCMTypeScanListener);
                                    // The tag is kept before the scan starts so that a cancel
                                    // during the ad scan can remove it.
                                    mAdTag = adDirScanCallBack.getTag();
                                    iksCleaner.scanAdDir(adDirScanCallBack);
                                } else if (entry.getKey() == 2048) {
                                    mCMTypeScanListener .onTypeScanStarted(entry.getKey());
                                    String[] whiteList =getPackageWhiteList();
                                    iksCleaner.scanCacheForWhite(range, new CacheDirScanCallBack(getContext(),2048,mCMTypeScanListener),whiteList);
                                } else {
                                    mCMTypeScanListener.onTypeScanFinished(entry.getKey());
                                }
                            } catch (Exception e) {
                                // A type that throws is still counted as finished, so the counter
                                // can still reach zero and end the scan.
                                if (mCMTypeScanListener != null) {
                                    mCMTypeScanListener.onTypeScanFinished(entry.getKey());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onServiceDisconnected() {
                mIsCanceled = true;
                // Unlike the failed-setup path, this only reports the end. Unbinding happens when
                // the counter reaches zero or release is called.
                notifyScanFinished();
            }
        });
        // Measures only the time to request the bind. The scan itself runs later in the connection
        // callbacks.
        Log.i(TAG, "start scan usingtime :" + (System.currentTimeMillis() - start));
    }

    private class MyCMTypeScanListener implements XMTypeScanListener {

        @Override
        public boolean onScan(int scanType, String path) {
            if (!mIsCanceled && mEngineScanListener != null) {
                mEngineScanListener.onScan(XiaoMiEngine.this, scanType, path);
            }
            // The cancel flag is handed back to the scan callback, so it returns true once the
            // scan is canceled.
            return mIsCanceled;
        }

        @Override
        public void onTargetScan(int scanType, String path, ScanItem model) {
            if (!mIsCanceled && mEngineScanListener != null) {
                // Empty folders not in the white list are collected into one group model
                if (model.getSize() == 0 && !WhiteListManager.getInstance(getContext()).isWhiteListed(path)) {
                    synchronized (emptyDirLock) {
                        if (mEmptyDirModel == null) {
                            mEmptyDirModel = new ScanItem();
                            mEmptyDirModel.setName(getContext().getResources().getString(R.string.cache_title_empty_folder2));
                            mEmptyDirModel.setType(64);
                            mEmptyDirModel.setPackageName("pkg_empty_folder");
                            mEmptyDirModel.setChecked(true);
                        }
                        mEmptyDirModel.setSize(mEmptyDirModel.getSize() + 1L);
                        mEmptyDirModel.addFile(model.getPath());
                    }
                } else {
                    // Non-empty items are reported twice: first their size, with -1 in the fourth
                    // argument, then the item itself.
                    mEngineScanListener.onTargetScanFileSize(XiaoMiEngine.this, scanType, path,
                            model.getSize(), -1, model.isChecked());
                    mEngineScanListener.onTargetScan(XiaoMiEngine.this, scanType, path, model);
                }
            }
        }

        @Override
        public void onTypeScanFinished(int scanType) {
            Log.i(TAG, "XiaoMiEngine " + XiaoMiEngine.this.hashCode() + " onTypeScanFinished scan type :"
                    + scanType);
            if (!mIsCanceled && mEngineScanListener != null) {
                mEngineScanListener.onTypeScanFinished(XiaoMiEngine.this, scanType);
            }
            // Counts down even after a cancel, so the service is still unbound when the last type
            // ends.
            verifyAlreadyFinish();
        }

        @Override
        public void onTypeScanStarted(int scanType) {
            Log.i(TAG, "XiaoMiEngine " + XiaoMiEngine.this.hashCode() + " onTypeScanStarted scan type :"
                    + scanType);
            if (!mIsCanceled && mEngineScanListener != null) {
                mEngineScanListener.onTypeScanStarted(XiaoMiEngine.this, scanType);
            }
        }
    }

    private class MyServiceConnection implements ServiceConnection {
        private ServiceStatusListener mServiceStatusListener;

        public MyServiceConnection(ServiceStatusListener listener) {
            mServiceStatusListener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "XiaoMiEngine " + XiaoMiEngine.this.hashCode() + " onServiceConnected");
            // Converts the binder to the cleaner interface. The calls below must succeed before
            // the cleaner is handed on.
            IXiaomiCleaner iksCleaner = IXiaomiCleaner.Stub.asInterface(service);
            try {
                Locale locale = getContext().getResources().getConfiguration().locale;
                CleanManager cleanManager = CleanManager.getInstance(getContext());
                // Network access is enabled only when a network is available and the clean manager
                // allows it.
                iksCleaner.SetEnableNetworkAccess(NetworkAccessUtils.isNetworkAvailable(mContext) && cleanManager.isNetworkAccessAllowed());
                iksCleaner.init(locale.getLanguage(), locale.getCountry());
                Log.i(TAG, "XiaoMiEngine " + XiaoMiEngine.this.hashCode() + " init success");
            } catch (Exception e) {
                // Any setup failure is passed on as a null cleaner, which startScan treats as an
                // error and ends the scan.
                iksCleaner = null;
                Log.e(TAG, "XiaoMiEngine " + XiaoMiEngine.this.hashCode() + " init failed", e);
            }
            if (mServiceStatusListener != null) {
                mServiceStatusListener.onServiceConnected(iksCleaner);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "XiaoMiEngine " + XiaoMiEngine.this.hashCode() + " onServiceDisconnected");
            if (mServiceStatusListener != null) {
                // In a scan, this marks the scan canceled and reports the end through
                // notifyScanFinished.
                mServiceStatusListener.onServiceDisconnected();
            }
        }

    }
}
