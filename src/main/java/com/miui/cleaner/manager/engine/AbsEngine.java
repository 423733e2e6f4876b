/*
 * Base for scan engines: subclasses implement startScan, cancelScan and update, and the nested
 * interfaces define callbacks for scan progress and for update results. The two createEngine
 * factories build an engine from an EngineDesc by reflection, picking a public constructor by its
 * parameter types.
 */
package com.miui.cleaner.manager.engine;

import android.content.Context;

import com.miui.cleaner.Application;

import java.lang.reflect.Constructor;

import scan.CleanRequest;
import app.clean.model.ScanItem;

public abstract class AbsEngine {
    public static final int ERROR_CODE_NETWORK_ERROR = -500;
    public static final int ERROR_CODE_UNKNOW = -1;
    public static final int UPDATE_TYPE_NO_UPDATE = 3;
    public static final int UPDATE_TYPE_SUCCESS = 0;
    public static final int UPDATE_TYPE_UPDATE_FAILED = 2;
    protected Context mContext;

    /**
     * Callbacks take an int type, and each one receives the engine so a single listener can serve
     * several engines.
     */
    public interface EngineScanListener {
        void onScan(AbsEngine absEngine, int type, String name);

        void onScanCanceled(AbsEngine absEngine);

        void onScanFinished(AbsEngine absEngine);

        void onScanStarted(AbsEngine absEngine);

        void onTargetScan(AbsEngine absEngine, int type, String name, ScanItem scanItem);

        void onTargetScanFileSize(AbsEngine absEngine, int type, String name, long fileSize, int fileCount,
                              boolean showSize);
        void onTypeScanFinished(AbsEngine absEngine, int type);

        void onTypeScanStarted(AbsEngine absEngine, int type);
    }

    public interface EngineUpdateListener {
        void onUpdateFinished(AbsEngine absEngine, int updateType, int errorCode);
    }

    public abstract void cancelScan();

    public abstract void startScan(CleanRequest cleanRequest);

    public abstract void update(EngineUpdateListener engineUpdateListener);

    /**
     * The context argument is not stored; mContext is always the Application singleton, and
     * getContext returns that.
     */
    public AbsEngine(Context c) {
        this.mContext = Application.getInstance();
    }

    protected Context getContext() {
        return this.mContext;
    }

    /**
     * Needs a public (Context, EngineScanListener) constructor on the engine class. A descriptor
     * with no class gives null, while a missing constructor or one that throws is rethrown as
     * RuntimeException naming the descriptor.
     */
    public static AbsEngine createEngine(EngineDesc engineDesc, Context c, EngineScanListener listener) {
        Class<? extends AbsEngine> cls = engineDesc.engineClass;
        if (cls == null) {
            return null;
        }
        try {
            Constructor<? extends AbsEngine> constructor = cls.getConstructor(Context.class, EngineScanListener.class);
            return constructor.newInstance(c, listener);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("引擎创建异常 " + engineDesc + " ### " + e.fillInStackTrace());
        }
    }

    /**
     * Same as the overload above but needs a public (Context) constructor; the listener-taking
     * constructor is not tried.
     */
    public static AbsEngine createEngine(EngineDesc engineDesc, Context c) {
        Class<? extends AbsEngine> cls = engineDesc.engineClass;
        if (cls == null) {
            return null;
        }
        try {
            Constructor<? extends AbsEngine> constructor = cls.getConstructor(Context.class);
            return constructor.newInstance(c);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("引擎创建异常 " + engineDesc + " ### " + e.fillInStackTrace());
        }
    }
}
