package com.xiaomi.miglobaladsdk.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.ExecutorHolder;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkInitializationListener;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.PrivacyStatusProvider;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.xiaomi.teg.config.AppContextProvider;
import model.AdConfigManager;

public class AdapterConfigurationManager {
    private static final String TAG = "AdapterConfigurationManager";


    /**
     * Holder idiom: the singleton is created on first getInstance call, with thread safety from
     * class initialisation.
     */
    private static class InstanceHolder {
        private static final AdapterConfigurationManager INSTANCE = new AdapterConfigurationManager();
    }

    public static AdapterConfigurationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface InitializationCallback {
        void onFinished();
    }


    private AdapterConfigurationManager() {

    }



    private void initializeAdapter(@NonNull final Context context, @NonNull final Map<String, Map<String, Object>> adapterParams, @NonNull final BaseAdapterConfiguration adapterConfiguration, @NonNull final String adapterName) {
        // The network initialisation runs on the executor, and any throwable it raises is caught
        // there. The adapter classes are registered right away on the calling thread, so they may
        // be registered before the network has finished initialising.
        ExecutorHolder.EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "initializeNetwork()") {
            @Override
            protected void execute() {
                initNetwork(context,adapterParams,adapterConfiguration,adapterName);
            }
        });

        registerAdapterClasses(adapterConfiguration);
    }

    private static void registerAdapterClasses(@NonNull BaseAdapterConfiguration adapterConfiguration) {
        Map<String, String> adapterMap = adapterConfiguration.getAdapterMap();
        for(Map.Entry<String, String> entry:adapterMap.entrySet()){
            String value = entry.getValue();
            MLog.d(TAG,"KEY: ",entry.getKey()," VALUE: ",value);
            MiAdManager.addAdapterClass(entry.getKey(),value);

        }
    }


    private static void initNetwork(@NonNull Context context, @NonNull final Map<String, Map<String, Object>> adapterParams, @NonNull BaseAdapterConfiguration adapterConfiguration, @NonNull String adapterName) {
        // Only the Columbus configuration has params; any other adapter name gets null from the
        // map. An empty map also passes null.
        adapterConfiguration.initializeNetwork(context, !adapterParams.isEmpty() ? adapterParams.get(adapterName) : null);
    }


    private void initializeInternal(@NonNull Context context, Set<String> adapterClasses,SdkInitializationListener listener) {
        Preconditions.checkNotNull(context);
        //获取默认的adapterClass集合
        Set<String> adapterClassNames = DefaultAdapterClasses.getDefaultAdapterClasses();
        //将默认的adapterClass集合合入用户命名的adapterClass集合
        if (adapterClasses != null) {
            // The defaults are added into the caller's set, which mutates it. An immutable set
            // passed in will throw here.
            adapterClasses.addAll(adapterClassNames);
        } else {
            adapterClasses = adapterClassNames;
        }
        //createAdapter
        Map<String, Map<String, Object>> adapterParams = buildAdapterParams();
        createAdapters(context, adapterClasses, adapterParams,listener);
    }

    public void initialize(@NonNull Context context, Set<String> adapterClasses,SdkInitializationListener listener) {

        // If the config is not ready, initialisation is queued on the config executor. The context
        // is held weakly so the queued task does not keep an activity alive.
        if (AdConfigManager.isInitialized()) {
            initializeInternal(context, adapterClasses,listener);
        } else {
            //等待初始化完成
            final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
            AdConfigManager.getExecutor().execute(() -> initializeFromReference(contextWeakReference, adapterClasses,listener));
        }
    }


    private void initializeFromReference(WeakReference<Context> contextWeakReference, Set<String> adapterClasses,SdkInitializationListener listener){
        Context context = contextWeakReference.get();
        // If for some reason the referenced context was lost, use the application context
        if (context == null) {
            context = AppContextProvider.getContext();
        }
        initializeInternal(context,adapterClasses,listener);
    }

    private Map<String, Map<String, Object>> buildAdapterParams() {

        Map<String, Map<String, Object>> adapterParams = new HashMap<>(3);
        Map<String, Object> params = new HashMap<>(5);
        params.put(BaseAdapterConfiguration.IS_LITE, AdConfigManager.isLiteMode());
        // Both values are read by the adapter configurations through the IS_LITE and
        // MEDIATION_VERSION keys.
        params.put(BaseAdapterConfiguration.MEDIATION_VERSION, "5.1.6.0");
        adapterParams.put("com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration", params);
        return adapterParams;
    }

    private void createAdapters(@NonNull final Context context, @Nullable final Set<String> adapterConfigurationClasses, @Nullable final Map<String, Map<String, Object>> adapterParams,SdkInitializationListener listener) {

        if (adapterConfigurationClasses == null){
            MLog.e(TAG,"AdapterConfigurationClasses is null");
            return;
        }
        // With no params no adapter is created, but the listener is still notified. The listener
        // is called after the adapters are queued, not after their networks finish initialising.
        if (adapterParams != null && !adapterParams.isEmpty()) {

            for (String adapterConfigurationClass : adapterConfigurationClasses) {
                MLog.d(TAG, "adapterConfigurationClass: ", adapterConfigurationClass);
                BaseAdapterConfiguration baseAdapterConfiguration = Commons.createObject(adapterConfigurationClass, BaseAdapterConfiguration.class);

                // An adapter whose class cannot be instantiated, or that is blocked, is skipped
                // without stopping the loop.
                if (baseAdapterConfiguration != null && !isBlockedAdapter(adapterConfigurationClass)) {
                    initializeAdapter(context, adapterParams, baseAdapterConfiguration, adapterConfigurationClass);
                } else {
                    //adapter实例化失败或者 处于google limitAD模式下，并且adapter不是columbus，跳过adapter
                    MLog.e(TAG, "CreateObject fail: ", adapterConfigurationClass, " OR google LimitAd");
                }
            }

        }
        if (listener != null){
            listener.onInitializationFinished();
        }

    }

    /**
     * 是否是拦截的adapter， 只有columbus可用于google limitAD设备
     */
    private boolean isBlockedAdapter(String adapterClassName){
        //google Ad LimitMode , only columbus can be use
        if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled() && PrivacyStatusProvider.getAdPrivacyStatus() == 1 && !"com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration".equals(adapterClassName)) {
            return true;
        } else {
            return false;
        }
    }


}
