/*
 * Wraps an ad SDK behind a lazily created singleton that initializes the SDK, loads an
 * interstitial ad and shows it, or a prepared native ad, when the limits in settings allow.
 * initSdk must run first: it creates the ToggleListener settings, loads asset default configs and
 * starts SDK init, whose callback sets the initialized flag once and posts true to initLiveData.
 * requestAds then checks the network, the lite-ad switch and that flag before loading the
 * interstitial, whose load result is posted to interstitialLiveData. showInterstitialAd applies
 * the daily cap and the show interval and records the show time, and releaseAds detaches callbacks
 * and drops both managers.
 */
package com.miui.cleaner.ads

import settings.ToggleListener
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miui.cleaner.Application
import com.xiaomi.miglobaladsdk.MiAdManager
import com.xiaomi.miglobaladsdk.interstitialad.GlobalIntersManagerHolder
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdManager
import com.xiaomi.miglobaladsdk.nativead.api.CustomAdManager
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd
import com.xiaomi.miglobaladsdk.report.AdReportHelper
import config.DebugConfig
import app.util.NetworkAccessUtils
import app.util.StreamUtils
import java.util.concurrent.atomic.AtomicBoolean

class AdManager {

    companion object {
        /**
         * Used as the key for the holder's manager lookup and destroy, for PV reporting, and for
         * the show count and last-show time kept in settings.
         */
        const val PLACEMENT_INTERSTITIAL = "1.436.17.1"
        private const val TAG = "CleanerAdManager"

        //GLOBAL_CLEAN_C3S 封装包名 miglobaladsdk_commonapp
        private const val appId = "GLOBAL_CLEAN_C3S"
        private const val packageName = "miglobaladsdk_commonapp"

        /**
         * SYNCHRONIZED lazy so that concurrent first calls to getInstance from worker and main
         * threads still create one AdManager.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AdManager()
        }

        fun getInstance(): AdManager = instanceLazy.value

        /**
         * compareAndSet makes initLiveData receive true at most once even if the callback runs
         * again; postValue is used because it may be called off the main thread.
         */
        private fun onSdkInitSuccess(adManager: AdManager) {
            Log.i(TAG, "Sdk init Success")
            if (adManager.initialized.compareAndSet(false, true)) {
                adManager.initLiveData.postValue(true)
            }
        }

        /**
         * Only the container's views are cleared; the ad object and the reason code are just
         * logged.
         */
        private fun onNativeAdDisliked(viewGroup: ViewGroup, iNativeAd: INativeAd?, i: Int) {
            Log.d(TAG, "Native ad  onAdDisliked $i")
            viewGroup.removeAllViews()
        }

    }

    private val initLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val nativeLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val interstitialLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Written only by onSdkInitSuccess and read by requestAds as its gate, so ads are requested
     * only after SDK init has reported success.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    /**
     * Assigned in initSdk only after the network check passes. A non-null interstitialAdManager
     * implies requestInterstitialAd ran, which already read settings, so showInterstitialAd can
     * read it directly.
     */
    private lateinit var settings: ToggleListener
    private var interstitialAdManager: InterstitialAdManager? = null
    private var customAdManager: CustomAdManager? = null


    /**
     * True only when the switch is on, the daily cap is positive, and either the stored date
     * differs from ShowTimesInfo.defaultDate() or the count is below the cap. Example: with cap 3
     * and a stored date equal to defaultDate(), count 2 gives true and count 3 gives false.
     */
    private fun shouldShowInterstitial(adType: String): Boolean {
        if (!settings.isInterstitialEnabled()) {
            Log.d(TAG, "Interstitial ad switch is off")
            return false
        }
        if (settings.getInterstitialPreDay() <= 0) {
            Log.d(TAG, "Interstitial ad pre day is 0")
            return false
        }

        val showTimes = settings.getShowTimesInfo(adType)
        Log.d(TAG, "Interstitial ad show info $showTimes")
        return ToggleListener.ShowTimesInfo.defaultDate() != showTimes.date
                || showTimes.count < settings.getInterstitialPreDay()
    }

    // 读取assets目录的default config文件
    private fun loadDefaultConfigs(context: Context) {
        // Each file is checked on its own; a null or empty text leaves that SDK default unset,
        // while the other file can still be applied.
        var jsonStr = StreamUtils.readAssetText(context, "$appId-default-config.json")
        if (!TextUtils.isEmpty(jsonStr)) {
            Log.d(TAG, "default config is not null. set default config.")
            MiAdManager.setDefaultConfig(jsonStr, false)
        }
        jsonStr = StreamUtils.readAssetText(context, "$appId-default-style-config.json")
        if (!TextUtils.isEmpty(jsonStr)) {
            MiAdManager.setDefaultStyleConfig(jsonStr)
        }
    }


    /**
     * Null counts as unavailable, a finishing or destroyed Activity is unavailable, and any other
     * Context is treated as available.
     */
    private fun isActivityUnavailable(activity: Context?): Boolean {
        if (activity == null) {
            return true
        }
        if (activity is Activity) {
            return activity.isDestroyed || activity.isFinishing
        }
        return false
    }

    private fun releaseInterstitialAd() {

        // The holder's manager for the placement is destroyed even when the local field is already
        // null.
        GlobalIntersManagerHolder.INSTANCE.destroyManager(PLACEMENT_INTERSTITIAL)

        interstitialAdManager?.let {
            Log.i(TAG, "onReleaseInterstitialAd ")
            // After the field is cleared, the next requestInterstitialAd fetches a manager from
            // the holder again and sets a new callback.
            it.setInterstitialAdCallback(null)
            interstitialAdManager = null
        }
    }

    private fun releaseNativeAd() {
        customAdManager?.let {
            Log.i(TAG, "onReleaseNativeAd ")
            // The ad view is unregistered before the ad is destroyed and the field is dropped.
            val ad = it.ad
            if (ad != null) {
                ad.unregisterView()
            }
            it.setNativeAdManagerListener(null)
            it.destroyAd()
            customAdManager = null
        }
    }


    /**
     * Each call sets a new callback and calls loadAd on the reused manager. Only onAdLoaded and
     * onAdLoadedFailed post to interstitialLiveData, true or false, and the other callbacks just
     * log.
     */
    private fun requestInterstitialAd() {
        if (!shouldShowInterstitial(PLACEMENT_INTERSTITIAL)) {
            Log.i(TAG, "Not met request interstitial ad~")
            return
        }
        Log.i(TAG, "Request interstitial ad $PLACEMENT_INTERSTITIAL ~")
        if (interstitialAdManager == null) {
            interstitialAdManager = GlobalIntersManagerHolder.INSTANCE.getAdManager(PLACEMENT_INTERSTITIAL)
        }

        interstitialAdManager?.let { manager ->
            manager.setInterstitialAdCallback(object : InterstitialAdCallback {
                override fun adDisliked(iNativeAd: INativeAd, i: Int) {
                    Log.i(TAG, "Interstitial dislike this ad")
                }

                override fun onAdClicked() {
                    Log.i(TAG, "Interstitial Ad is clicked")
                }

                override fun onAdDismissed() {
                    Log.i(TAG, "Interstitial Ad is close")
                }

                override fun onAdDisplayed() {
                    Log.i(TAG, "Interstitial Ad displayed")
                }

                override fun onAdLoaded() {
                    Log.i(TAG, "Interstitial Ad is loaded and ready to be displayed")
                    interstitialLiveData.postValue(true)
                }

                override fun onAdLoadedFailed(i: Int) {
                    Log.i(TAG, "Interstitial Ad load failed")
                    interstitialLiveData.postValue(false)
                }
            })
            manager.loadAd()
        }

    }

    private fun onActivityReady(activity: Activity) {

    }

    //仅上报PV，不需申请广告，不做展示。
    fun reportPv() {
        // Needs neither settings nor a completed SDK init.
        Log.i(TAG, "adReportPv ")
        AdReportHelper.reportPV(PLACEMENT_INTERSTITIAL)
    }

    fun getInitLiveData(): LiveData<Boolean> {
        return initLiveData
    }

    fun getInterstitialLiveData(): LiveData<Boolean> {
        return interstitialLiveData
    }

    fun getNativeLiveData(): LiveData<Boolean> {
        return nativeLiveData
    }

    @WorkerThread
    fun initSdk(activityContext: Context) {
        // An early return here leaves settings unassigned, so requestAds then stops at its
        // isInitialized check.
        if (!NetworkAccessUtils.isCleanerSupported(Application.getInstance())) {
            Log.i(TAG, "Network is not connection ~")
            return
        }

        settings = ToggleListener(Application.getInstance())
        // With the switch off, settings is set but the SDK is never initialized, so the
        // initialized flag stays false and requestAds returns early.
        if (!settings.isLiteAdEnabled()) {
            return
        }

        loadDefaultConfigs(activityContext)

        //设置GDPR
        MiAdManager.setGDPRConsent(true)

        //开启debug
        if (DebugConfig.isDebugEnabled) {
            MiAdManager.enableDebug()
        }
        //初始化
        MiAdManager.applicationInit(activityContext, appId, packageName) {
            // Inside the lambda, this is the AdManager instance, which is passed to the
            // companion's success handler.
            onSdkInitSuccess(this)
        }

    }

    fun releaseAds(){
        // Native is released before interstitial; each step skips its manager cleanup when the
        // field is already null.
        releaseNativeAd()
        releaseInterstitialAd()
    }

    //调用此方法请求广告数据
    @WorkerThread
    fun requestAds(activityContext: Activity) {
        if (!NetworkAccessUtils.isCleanerSupported(Application.getInstance())) {
            Log.i(TAG, "Network is not connection ~")
            return
        }

        // isInitialized guards the lateinit read, since initSdk may have returned before assigning
        // settings.
        if (!::settings.isInitialized || !settings.isLiteAdEnabled()) {
            Log.i(TAG,"Lite Ad switch close~")
            return
        }

        if (!initialized.get()) {
            Log.i(TAG,"Init is not complete ~")
            return
        }

        //请求interstitial广告
        requestInterstitialAd()

        onActivityReady(activityContext)
    }

    /**
     * Checks run in order: a manager exists, the activity is usable, the count is below the daily
     * cap, the interval has passed, and the ad is ready. Here the count is compared with the cap
     * whatever the stored date is.
     */
    fun showInterstitialAd(activity: Activity?) {
        if (interstitialAdManager == null) {
            return
        }

        if (isActivityUnavailable(activity)) {
            Log.i(TAG, "Activity is finish ~")
            return
        }

        val showTimes = settings.getShowTimesInfo(PLACEMENT_INTERSTITIAL)
        val count = showTimes.count
        if (count >= settings.getInterstitialPreDay()) {
            Log.i(TAG, "Times or interval not met ~")
            return
        }

        val currentTime = System.currentTimeMillis()
        // Example: with an interval of 60000 ms and the last show 30000 ms ago, the difference
        // 30000 is below the interval and nothing is shown.
        if (currentTime - settings.getLastShowTime(PLACEMENT_INTERSTITIAL) < settings.getShowInterval()) {
            Log.i(TAG, "Times or interval not met ~")
            return
        }

        if (!interstitialAdManager!!.isReady()) {
            Log.i(TAG, "Interstitial ad load is not ready~ ")
            return
        }

        Log.i(TAG, "Interstitial ad show~ ")
        interstitialAdManager?.showAd(activity)
        // Only the last-show time is written here, not the show count.
        settings.setLastShowTime(PLACEMENT_INTERSTITIAL, System.currentTimeMillis())
    }

    //展示广告前先确认CustomAdManager#isReady()
    fun showNativeAd(group: ViewGroup?) {
        // Returns quietly when there is no manager, its ad is not ready, or the group is null.
        if (customAdManager == null) {
            return
        }

        if (!customAdManager!!.isReady()) {
            Log.i(TAG, "Native ad load is not ready~ ")
            return
        }

        if (group == null) {
            return
        }

        val ad = customAdManager!!.ad
        if (ad != null) {

            Log.d(
                TAG,
                "Native ad  body: " + ad.adBody + " ,title: " + ad.adTitle
                        + " ,mAdType: " + ad.adTypeName
            )

            //单独监听dislike事件
            ad.setOnAdDislikedListener { iNativeAd, i ->
                onNativeAdDisliked(
                    group,
                    iNativeAd,
                    i
                )
            }

            if (ad.adView != null) {
                // Existing views are cleared first so the container holds only this ad's view;
                // with a null adView the group is left unchanged.
                group.removeAllViews()
                group.addView(ad.adView)
                Log.d(TAG, "adPackageName: " + ad.adPackageName)
            } else {
                Log.d(TAG, "adView is null , adPackageName: " + ad.adPackageName)
            }
        }
    }

}
