/*
 * Wraps a loaded native ad (baseAd) so that the callbacks it raises (impression, click, reward,
 * completion, dismissal, quarter progress and dislike) first go to listeners passed in at
 * construction or set later, and then become report events sent through AdReportHelper. The
 * constructor copies display fields from baseAd and options from a string-keyed map, then
 * registers itself as baseAd's impression listener. The registerViewForInteraction variants attach
 * it as most of baseAd's other listeners once baseAd accepts a view, and unregisterView detaches
 * several of them again. createAdView renders one view through the AdRenderer and caches it.
 * Dislikes go straight to onDislikeCallback or through a feedback window whose result returns via
 * feedbackListener; dislikeInProgress and miuiVersionCode, set in dislikeAndReport, decide which
 * results are reported.
 */
package ads.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.logger.ExecutorHolder;
import com.xiaomi.ad.feedback.DislikeManagerV2;
import com.xiaomi.ad.feedback.IAdFeedbackListener;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdViewBinders;
import com.xiaomi.miglobaladsdk.advalue.AdValueUtils;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.RendererStatus;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.AdReportBean;
import com.xiaomi.miglobaladsdk.report.NativeAdJsonUtils;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import system.MainThreadChecker;
import model.AdConfigManager;
import model.StyleConfigManager;

/**
 * Ordered by adPriorityIndex in ascending order through compareTo and comparePriority, so sorting
 * a list of these puts the lowest index first.
 */
public class ReportingNativeAd extends BaseNativeAd
    implements INativeAd.ImpressionListener, INativeAd.IAdOnClickListener,
    INativeAd.IOnAdRewardedListener, INativeAd.IOnAdCompletedListener, INativeAd.IOnAdDismissedListener,
    INativeAd.IOnAdDislikedListener, INativeAd.IOnQuarterListener,
    INativeAd.IOnBannerClosedListener, INativeAd.VideoLifecycleCallbacks,
    INativeAd.IOnAdCloseListener, Comparable {

   private static final String TAG = "NativeAd";
   /**
    * The wrapped ad: many getters delegate to it, and the register methods attach this wrapper to
    * it as a listener.
    */
   private final BaseNativeAd baseAd;
   /**
    * Set to true by dislikeAndReport(-1000) and to false by any other dismiss code;
    * onDislikeCallback reads it to decide which reasons are reported.
    */
   private boolean dislikeInProgress = false;
   /**
    * Set when the impression is logged; it is the baseline for CLICK latency and for the elapsed
    * seconds of video events, and it stays 0 until then.
    */
   private long impressionTime;
   /**
    * Set just before VIDEO_FINISH, CLOSE and quarter reports respectively; each is 0 until its
    * event happens.
    */
   private long videoFinishTime;
   private long closeTime;
   private long quarterTime;
   private String dspPlacementId;
   private String miPlacementId;
   private String adTypeName;
   /**
    * Listeners passed to the constructor; each is notified before its setter-provided counterpart.
    */
   private INativeAd.IAdOnClickListener originalClickListener; //原先在其他参数中设置的
   private INativeAd.IOnAdDislikedListener originalDislikedListener;  //原先在其他参数中设置的
   private INativeAd.ImpressionListener originalImpressionListener;  //原先在其他参数中设置的

   /**
    * Setter-provided listeners; each is called after any constructor listener of the same kind and
    * before the matching report is sent.
    */
   private INativeAd.IAdOnClickListener adOnClickListener; //主动set设置的
   private INativeAd.IOnBannerClosedListener bannerClosedListener;
   private INativeAd.IOnAdCompletedListener adCompletedListener;
   private INativeAd.IOnAdDismissedListener adDismissedListener;
   private INativeAd.IOnAdDislikedListener adDislikedListener;
   private INativeAd.IOnAdRewardedListener adRewardedListener;
   private INativeAd.ImpressionListener impressionListener;
   private INativeAd.VideoLifecycleCallbacks videoLifecycleCallbacks;
   /**
    * Set at the end of dislikeAndReport; feedbackListener passes it to onDislikeCallback when the
    * feedback window finishes.
    */
   private INativeAd lastDislikedAd;

   /**
    * Sort key used by comparePriority.
    */
   private int adPriorityIndex;
   /**
    * Volatile so that getAdView on any thread sees a view that createAdView built under the lock.
    */
   private volatile View adView;
   private AdRenderer adRenderer;

   /**
    * Only the value 1 makes onLoggingImpression fill in price fields on adImpressValue.
    */
   private int impressValueType;
   /**
    * Rank attached to SHOW reports; it starts at 0 and grows by one after each SHOW.
    */
   private int showCount;
   /**
    * Optional map values copied into every report, as extraId, customTag and adSource; viewWhen is
    * sent as the ad slot of CLICK and VIEW reports.
    */
   private String loadWhen = null, preLoadWhen = null, userAction = null, viewWhen = null;
   /**
    * Sent as the ad type in event reports; it also decides the Const.isFaceBook and
    * AdConfigManager.isReportPermitted checks.
    */
   private String reportPackageName;

   /**
    * Filled only by the window path of dislikeAndReport; onDislikeCallback compares it with a
    * fixed threshold to decide whether a window result is reported.
    */
   private int miuiVersionCode;

   /**
    * Receives the feedback window's result and hands it, together with lastDislikedAd, to
    * onDislikeCallback.
    */
   private IAdFeedbackListener feedbackListener = new IAdFeedbackListener.Stub() {
      @Override
      public void onFinished(int result) {
         onDislikeCallback(lastDislikedAd, result);
      }
   };
   /**
    * Gets this ad and feedbackListener before the window opens; unregisterView removes this ad
    * from it.
    */
   private NativeAdFeedbackListener dislikeHelper = new NativeAdFeedbackListener();
   /**
    * -1 means that the map supplied no width; applyImgWidth pushes only positive values.
    */
   private int imgWidth = -1;
   private String configBucketId;
   /**
    * Stored only for ads whose isLocalAd is neither 1 nor 2 (see setAdImpressValue).
    */
   private AdImpressValue adImpressValue;


   /**
    * Every map key is optional. Most present values are cast without a type check, so a value of
    * another type throws ClassCastException, while imgWidthFromMedia and isOpenAd skip values of
    * the wrong type.
    */
   public ReportingNativeAd(Map<String, Object> map, BaseNativeAd baseAd,
       INativeAd.IAdOnClickListener clickListener, INativeAd.ImpressionListener impressionListener,
       INativeAd.IOnAdDislikedListener dislikedListener, AdRenderer adRenderer) {
      super();
      this.baseAd = baseAd;
      this.adRenderer = adRenderer;
      this.originalClickListener = clickListener;
      this.originalImpressionListener = impressionListener;
      this.originalDislikedListener = dislikedListener;

      // The cache time goes to both baseAd and this wrapper, so expiry data is present on both
      // objects.
      if (map.containsKey("cache_time")) {
         baseAd.setCacheTime((Long) map.get("cache_time"));
         setCacheTime((Long) map.get("cache_time"));
      }

      if (map.containsKey("positionid")) {
         setMiPlacementId((String) map.get("positionid"));
      }

      if (map.containsKey("rcv_report_res")) {
         setRcvReportRes((Integer) map.get("rcv_report_res"));
      }

      if (map.containsKey("report_pkg_name")) {
         setReportPackageName((String) map.get("report_pkg_name"));
      }

      if (map.containsKey("placementid")) {
         this.setDspPlacementId((String) map.get("placementid"));
      }

      if (map.containsKey("ad_type_name")) {
         this.adTypeName = (String) map.get("ad_type_name");
      }

      if (map.containsKey("loadWhen")) {
         this.loadWhen = (String) map.get("loadWhen");
      }

      if (map.containsKey("preLoadWhen")) {
         this.preLoadWhen = (String) map.get("preLoadWhen");
      }

      if (map.containsKey("imgWidthFromMedia")) {
         setImgWidthFromMedia(map.get("imgWidthFromMedia"));
      }

      if (map.containsKey("userAction")) {
         this.userAction = (String) map.get("userAction");
      }

      if (map.containsKey("viewWhen")) {
         this.viewWhen = (String) map.get("viewWhen");
      }

      if (map.containsKey("isOpenAd")) {
         setOpenAdFromMap(map.get("isOpenAd"));
      }

      // Copies baseAd's display fields onto this wrapper so that its own getters answer without
      // delegating.
      setTitle(baseAd.getAdTitle());
      setCategoryName(baseAd.getCategoryName());
      setPackageName(baseAd.getAdPackageName());
      setAdCoverImageUrl(baseAd.getAdCoverImageUrl());
      setAdIconUrl(baseAd.getAdIconUrl());
      setAdSocialContext(baseAd.getAdSocialContext());
      setAdCallToAction(baseAd.getAdCallToAction());
      setAdBody(baseAd.getAdBody());
      setAdId(baseAd.getAdId());
      setAdEx(baseAd.getAdEx());
      setAdStarRate(baseAd.getAdStarRating());
      setIsDownloadApp(baseAd.isDownLoadApp());
      setIsTestAd(baseAd.isTestAd());
      setExtPics(baseAd.getExtPics());
      setAdWeight(baseAd.getAdWeight());
      setDspWeight(baseAd.getDspWeight());
      setIsNativeBannerAd(baseAd.isNativeBannerAd());
      setDspPlacementID(baseAd.getDspPlacementID());
      setMiPlacementID(baseAd.getMiPlacementID());

      // The banner flag becomes true if adTypeName contains any of the listed codes, for example
      // "xfbb" gives true and "native" gives false; with an empty name it is left unchanged.
      if (!TextUtils.isEmpty(adTypeName)) {
         this.setBannerAd(
                 adTypeName.contains("fbb")
                         || adTypeName.contains("abb")
                         || adTypeName.contains("azb")
                         || adTypeName.contains("mib")
                         || adTypeName.contains("pgb")
                         || adTypeName.contains("asb")
                         || adTypeName.contains("mtb")
         );
      }
      // Only the impression listener is attached here; the other listeners wait for
      // registerViewForInteraction.
      registerImpressionListener();
   }

   private void reportRecordImpression() {
      MLog.i(TAG, "recordImpression()" + " mDCId is: " + this.dcId);

      // Stamped before VIEW is sent, so later CLICK latency and video elapsed times are measured
      // from this moment.
      impressionTime = System.currentTimeMillis();
      reportEvent("VIEW");
   }

   private void reportRewardedCall() {
      reportEvent("REWARDED_CALL");
   }

   private void reportShowAsync() {
      // Runs on the network executor, so SHOW, and with it the showCount increment, happens off
      // the caller's thread; it is skipped when baseAd is missing or not native.
      ExecutorHolder.NETWORK_EXECUTOR.execute(new Runnable() {
         @Override
         public void run() {
            if (baseAd != null && baseAd.isNativeAd()) {
               reportEvent("SHOW");
            }
         }
      });
   }

   /**
    * Set via setDcId and included in every report and in RENDER_FINISH.
    */
   private String dcId;

   /**
    * Passes the media-supplied width to the style configuration of this placement; the default -1
    * and non-positive values change nothing.
    */
   private void applyImgWidth() {
      MLog.d(TAG, "setAttributeImgWidth, get width from media : " + imgWidth);
      if (imgWidth > 0) {
         StyleConfigManager.getInstance().setImgWidthFromMedia(miPlacementId, imgWidth);
      }
   }

   /**
    * Uses List.toString, so adTypeName "abc" gives "[abc]" and an empty name gives "[]"; the
    * result is sent as the getAds custom value of SHOW reports.
    */
   private String getAdsString() {
      List<String> adTypes = new ArrayList<>();
      if (!TextUtils.isEmpty(adTypeName)) {
         adTypes.add(adTypeName);
      }
      return adTypes.toString();
   }

   /**
    * Turns the single ad into a one-element JSON array; onDislikeCallback uses it as the dislike
    * ad info.
    */
   private String buildReportInfo(INativeAd ad) {
      List<INativeAd> adList = new ArrayList<>();
      adList.add(ad);
      return NativeAdJsonUtils.toJsonArray(adList);
   }

   /**
    * Like buildReportInfo, but the JSON also carries the event and position id; it is used for
    * CLICK and VIEW ads data.
    */
   private String buildReportInfoWithParams(INativeAd ad, String event, String positionId) {
      List<INativeAd> adList = new ArrayList<>();
      adList.add(ad);
      return NativeAdJsonUtils.toJsonArrayForAction(adList, event, positionId);
   }

   private void setImgWidthFromMedia(Object obj) {
      if (obj == null) {
         return;
      } else if (obj instanceof Integer) {
         this.imgWidth = (int) obj;
      }
   }

   private void reportEvent(String event) {
      reportEventWithTiming(event, false);
   }

   /**
    * RENDER_FINISH takes its ad type from getAdTypeName, with the fallback to baseAd, while
    * reportEventDetailed uses reportPackageName.
    */
   private void reportRenderFinish(String status, String channelId, long timeMs) {
      AdReportHelper.report(new AdReportBean.AdReportBeanBuilder()
              .setEvent("RENDER_FINISH")
              .setPositionId(miPlacementId)
              .setAdType(getAdTypeName())
              .setStatus(status)
              .setChannelId(channelId)
              .setTimeMs(timeMs)
              .setExtraId(loadWhen)
              .setCustomTag(preLoadWhen)
              .setAdSource(userAction)
              .setDcId(dcId)
              .putCustom("configBucketId", configBucketId)
              .setPendingValue(StyleConfigManager.getInstance().getStyleKey(miPlacementId))
              .build());
   }

   private void reportEventWithTiming(String event, boolean isVideoEvent) {
      reportEventDetailed(event, isVideoEvent, false);
   }

   /**
    * Builds a single report from the fields shared by all events and then adds fields for each
    * event kind. Any exception is logged and swallowed, so a reporting failure never stops the
    * callback that triggered it.
    */
   private void reportEventDetailed(String event, boolean isVideoEvent, boolean isDislike) {
      try {
         AdReportBean.AdReportBeanBuilder aBuilder = new AdReportBean.AdReportBeanBuilder()
                 .setEvent(event)
                 .setPositionId(miPlacementId)
                 .setAdType(reportPackageName)
                 .setPlacementId(dspPlacementId)
                 .setDcId(dcId)
                 .putCustom("configBucketId", configBucketId)
                 .setExtraId(loadWhen)
                 .setCustomTag(preLoadWhen)
                 .setAdSource(userAction)
                 .setPendingValue(StyleConfigManager.getInstance().getStyleKey(miPlacementId))
                 .setAccType(Boolean.toString(this.isTestAd()));

         if (isVideoEvent) {
            // Distances from the impression, in milliseconds; a timestamp that was never set is 0,
            // so its distance equals impressionTime and is very large.
            long width1 = Math.abs(videoFinishTime - impressionTime);
            long width2 = Math.abs(closeTime - impressionTime);
            long width3 = Math.abs(quarterTime - impressionTime);
            // Takes the smaller of the finish and close distances. Example: finish comes 30,400 ms
            // after impression and close was never set, so width1 is 30,400 and is the one kept.
            long width = width1 < width2 ? width1 : width2;

            // Rounds to whole seconds: 30,400 ms gives 30.4 and is sent as 30, while 30,500 ms
            // rounds to 31.
            int elapsedSeconds = Math.round(width / 1000f);

            // quarter events measure from the impression to the quarter mark
            if("1/4".equals(event)
                    ||"1/2".equals(event)
                    ||"3/4".equals(event)){
               // A quarter mark 7,600 ms after impression gives 7.6 and sends 8; any other
               // quartered string falls back to the finish or close distance above.
               elapsedSeconds = Math.round(width3 / 1000f);
            }
            aBuilder = aBuilder.setElapsed(elapsedSeconds);
         }

         // Dislike reports carry the reason string, and also the ad JSON unless Const.isFaceBook
         // is true for reportPackageName.
         if (isDislike) {
            aBuilder = aBuilder.setReason(dislikeReason);
            if (!Const.isFaceBook(reportPackageName)) {
               aBuilder = aBuilder.setAdInfo(dislikeReportInfo);
            }
         }

         // Ads data is attached only to CLICK and VIEW, and only when reporting is permitted for
         // reportPackageName and it is not matched by Const.isFaceBook.
         if (("CLICK".equals(event) || "VIEW".equals(event)) && AdConfigManager.isReportPermitted(reportPackageName) && !Const.isFaceBook(reportPackageName)) {
            aBuilder = aBuilder.setAdsData(buildReportInfoWithParams(this, event, miPlacementId));
         }

         if("CLICK".equals(event)){
            // Click latency counts from impressionTime, which reportRecordImpression stamps.
            aBuilder = aBuilder.setLoadLatency(System.currentTimeMillis() - impressionTime)
                    .setPriority(baseAd.isLocalAd())
                    .setAdKey(baseAd.getRealTagID())
                    .setAdSlot(viewWhen);
         }

         if("VIEW".equals(event)){

            // VIEW latency comes from getGetAdLatency instead of the impression timestamp.
            aBuilder = aBuilder.setLoadLatency(getGetAdLatency())
                    .setPriority(baseAd.isLocalAd())
                    .setAdKey(baseAd.getRealTagID())
                    .setAdSlot(viewWhen);
         }

         // Follows the same local-ad rule as setAdImpressValue: the value is sent only when
         // isLocalAd is neither 1 nor 2.
         if ("VIEW".equals(event) && adImpressValue != null) {
            if (baseAd.isLocalAd() != 1 && baseAd.isLocalAd() != 2) {
               aBuilder = aBuilder.setAdImpressValue(adImpressValue);
            }
         }

         if ("SHOW".equals(event)) {
            // Rank is read before the increment, so the first SHOW is rank 0 and the second is
            // rank 1.
            aBuilder = aBuilder.putCustom("getAds", getAdsString()).setRank(showCount);
            showCount++;
         }

         AdReportHelper.report(aBuilder.build());
      } catch (Exception e) {
         MLog.e(TAG, "record error:", e);
      }
   }

   /**
    * Routes baseAd's impression into onLoggingImpression even before any view is registered.
    */
   private void registerImpressionListener() {
      if (baseAd != null) {
         baseAd.setImpressionListener(this);
      }
   }

   /**
    * Only a Boolean changes the open-ad flag; anything else is ignored.
    */
   private void setOpenAdFromMap(Object obj) {
      if (obj instanceof Boolean) {
         this.setOpenAd((boolean) obj);
      }
   }

   /**
    * Written by onDislikeCallback just before reportDislike, which reads it together with
    * dislikeReportInfo.
    */
   private String dislikeReason;

   private void reportClick() {
      reportEvent("CLICK");
   }

   private void reportVideoFinish() {
      videoFinishTime = System.currentTimeMillis();
      reportEventWithTiming("VIDEO_FINISH", true);
   }

   private void reportDislike() {
      reportEventDetailed("DISLIKE", false, true);
   }

   private void reportClose() {
      closeTime = System.currentTimeMillis();
      reportEventWithTiming("CLOSE", true);
      // After CLOSE is reported, baseAd's dismissed listener is cleared, so later dismissals from
      // baseAd no longer reach onAdDismissed.
      this.baseAd.setOnAdDismissedListener(null);
   }

   public void setReportPackageName(@Nullable String reportPackageName) {
      this.reportPackageName = reportPackageName;
   }

   @Override
   public int compareTo(@NonNull Object o) {
      return comparePriority((ReportingNativeAd) o);
   }

   @Override
   public View createAdView(Context context) {
      RendererStatus rendererStatus = null;
      try {
         if (adRenderer == null) {
            String error = adTypeName + " don't support AdRenderer";
            reportRenderFinish("fail", error, 0);
            return null;
         }

         long startTime = System.currentTimeMillis();

         NativeViewBinder viewBinder;
         // Open ads use a fixed binder; other ads get theirs from the style configuration, keyed
         // by placement id and by whether the native banner template applies to adTypeName.
         if (isOpenAd()) {
            MLog.d(TAG, "isOpenAd");
            viewBinder = AppOpenAdViewBinders.createViewBinder();
         } else {
            viewBinder = StyleConfigManager.getInstance().getNativeViewBinder(miPlacementId, Commons.isUseNativeBannerTemplated(adTypeName));
         }

         if (viewBinder == null) {
            MLog.d(TAG, miPlacementId + " No ViewBinder");
            reportRenderFinish("fail", "local config illegal", 0);
            return null;
         }

         if (viewBinder.layoutId == -1) {
            String error = "can't match TemplateId";
            reportRenderFinish("fail", error, 0);
            return null;
         }

         // The lock makes concurrent callers create the view only once; later calls return the
         // cached view without rendering or reporting again.
         synchronized (this) {
            if (adView != null)
               return adView;
            adView = adRenderer.createAdView(context, viewBinder);
            if (adView != null) {
               applyImgWidth();
               // Types starting with "mi" are shown at once and take their status from the
               // renderer; others are rendered invisible with a status forced to true. Both add
               // the binder's error info.
               if (getAdTypeName().startsWith("mi")) {
                  adView.setVisibility(View.VISIBLE);
                  rendererStatus = adRenderer.renderAdViewAndGetStatus(adView, this,
                          StyleConfigManager.getInstance()
                                  .getStyleAttributes(miPlacementId, Commons.isUseNativeBannerTemplated(adTypeName)));
                  rendererStatus.addErrorInfo(viewBinder.getErrorInfo());
               } else {
                  adView.setVisibility(View.INVISIBLE);
                  adRenderer.renderAdView(adView, this,
                          StyleConfigManager.getInstance().getStyleAttributes(miPlacementId, Commons.isUseNativeBannerTemplated(adTypeName)));
                  rendererStatus = RendererStatus.createInstance().setStatus(true).addErrorInfo(viewBinder.getErrorInfo());
               }

               // The time covers binder lookup as well as rendering, because startTime is taken
               // before both.
               long usedTime = System.currentTimeMillis() - startTime;
               reportRenderFinish(rendererStatus.getStatus(), rendererStatus.getErrorInfo(), usedTime);
            }
         }
      } catch (Exception e) {
         MLog.e(TAG, "createAdView error:", e);
         reportRenderFinish("fail", e.getMessage(), 0);
      }
      // Returns null when the renderer produced no view or when an exception came before a view
      // existed.
      return adView;
   }

   private String dislikeReportInfo;

   @Override
   public void dislikeAndReport(Context context) {
      // -1000 selects the feedback window path in dislikeAndReport.
      dislikeAndReport(context, -1000);
   }

   public void setRcvReportRes(int rcvReportRes) {
   }

   public void onDislikeCallback(final INativeAd ad, final int reason) {
      // Listeners are notified on the UI thread for every reason except -1, while the report
      // decision below runs at once on the calling thread.
      ThreadHelper.postOnUiThread(new Runnable() {
         @Override
         public void run() {

            if (reason != -1) {
               if (originalDislikedListener != null) {
                  originalDislikedListener.onAdDisliked(ad, reason);
               }
               if (adDislikedListener != null) {
                  adDislikedListener.onAdDisliked(ad, reason);
               }
            }
         }
      });

      // miuiVersionCode stays 0 until the window path has run, so before that this is false.
      boolean supportPassBack = miuiVersionCode >= 2018110602;

      boolean isDislike = reason != -1;
      boolean isPassback = reason == -2;

      // report a dislike outside the feedback window flow (or when passback is supported), or a passback inside it
      boolean isValidDislike = (!dislikeInProgress || supportPassBack) && isDislike || dislikeInProgress && isPassback;

      // Example: a direct code of 3 is reported because dislikeInProgress is false. In the window
      // path with a version below the threshold, reason 5 is not reported but -2 is. Reason -1 is
      // never reported.
      if (isValidDislike) {
         // Saves this ad's JSON and the reason text, which reportEventDetailed adds to the DISLIKE
         // report.
         dislikeReportInfo = buildReportInfo(ad);
         dislikeReason = String.valueOf(reason);
         reportDislike();
      }
   }

   @Override
   public AdImpressValue getAdImpressValue() {
      return adImpressValue;
   }

   @Override
   public Object getAdObject() {
      return baseAd.getAdObject();
   }

   @Override
   public int getAdPriorityIndex() {
      return adPriorityIndex;
   }

   @Override
   public AdRenderer getAdRenderer() {
      return adRenderer;
   }

   @Override
   public String getAdTypeName() {
      // Prefers the type name from the map and falls back to baseAd's.
      return !TextUtils.isEmpty(adTypeName) ? adTypeName : baseAd.getAdTypeName();
   }

   @Override
   public View getAdView() {
      return adView;
   }

   @Override
   public float getAudioDuration() {
      // Null-safe delegation: 0 and "" stand in when baseAd is missing.
      return baseAd != null ? baseAd.getAudioDuration() : 0;
   }

   @Override
   public String getDspPlacementID() {
      return dspPlacementId;
   }

   @Override
   public String getMiPlacementID() {
      return miPlacementId;
   }

   @Override
   public String getRawString(int flag) {
      return baseAd != null ? baseAd.getRawString(flag) : "";
   }

   @Override
   public boolean hasExpired() {
      // Delegates without a null check on baseAd.
      return baseAd.hasExpired();
   }

   @Override
   public int isLocalAd() {
      return baseAd.isLocalAd();
   }

   @Override
   public boolean isNativeAd() {
      return baseAd != null && baseAd.isNativeAd();
   }

   @Override
   public void onAdClick(INativeAd ad) {
      if (originalClickListener != null) {
         originalClickListener.onAdClick(this);
      }
      if (adOnClickListener != null) {
         adOnClickListener.onAdClick(this);
      }
      reportClick();
   }

   @Override
   public void onAdClose(Context context, int dismissCode) {
      this.dislikeAndReport(context, dismissCode);
   }

   @Override
   public void onAdCompleted(INativeAd ad) {
      if (adCompletedListener != null) {
         adCompletedListener.onAdCompleted(this);
      }
      reportVideoFinish();
   }

   @Override
   public void onAdDisliked(INativeAd ad, int reason) {
   }

   @Override
   public void onAdDismissed(INativeAd ad) {
      if (adDismissedListener != null) {
         adDismissedListener.onAdDismissed(this);
      }
      reportClose();
   }

   @Override
   public void onAdRewarded(INativeAd ad) {
      if (adRewardedListener != null) {
         adRewardedListener.onAdRewarded(this);
      }
      reportRewardedCall();
   }

   @Override
   public void onBannerClosed() {
      if (bannerClosedListener != null) {
         bannerClosedListener.onBannerClosed();
      }
   }

   @Override
   public void onLoggingImpression(INativeAd ad) {
      try {
         if (originalImpressionListener != null) {
            originalImpressionListener.onLoggingImpression(this);
         }
         if (impressionListener != null) {
            impressionListener.onLoggingImpression(this);
         }
         if (adImpressValue != null && impressValueType == 1
                 && getAdTypeName().startsWith("ab")) {
            // An ad value of -1 gives price 0.0 with price type 4; any other value goes through
            // AdValueUtils.convertMicros with price type 3.
            if (baseAd.getAdValue() == -1) {
               adImpressValue.setPrice(0.0d);
               adImpressValue.setPriceType(4);
            } else {
               adImpressValue.setPrice(AdValueUtils.convertMicros(baseAd.getAdValue()));
               adImpressValue.setPriceType(3);
            }
            adImpressValue.setCurrencyCode(baseAd.getAdCurrencyCode());
         }
         reportRecordImpression();
      } catch (Exception e) {
         MLog.e(TAG, "onLoggingImpression error:", e);
      }
   }

   @Override
   public void onQuartered(String quartered) {
      quarterTime = System.currentTimeMillis();
      reportEventWithTiming(quartered, true);
   }

   @Override
   public void onVideoEnd() {
      if (videoLifecycleCallbacks != null) {
         videoLifecycleCallbacks.onVideoEnd();
      }
   }

   @Override
   public void onVideoMute(boolean mute) {
      if (videoLifecycleCallbacks != null) {
         videoLifecycleCallbacks.onVideoMute(mute);
      }
   }

   @Override
   public void onVideoPause() {
      if (videoLifecycleCallbacks != null) {
         videoLifecycleCallbacks.onVideoPause();
      }
   }

   @Override
   public void onVideoPlay() {
      if (videoLifecycleCallbacks != null) {
         videoLifecycleCallbacks.onVideoPlay();
      }
   }

   @Override
   public void onVideoStart() {
      if (videoLifecycleCallbacks != null) {
         videoLifecycleCallbacks.onVideoStart();
      }
   }

   /**
    * Sent as the configBucketId custom value in every event report and in RENDER_FINISH.
    */
   public void setConfigBucketId(String configBucketId) {
      this.configBucketId = configBucketId;
   }

   @Override
   public boolean registerViewForInteraction(Activity activity) {
      mExtraReportParams = null;
      baseAd.setExtraReportParams(null);
      if (baseAd.registerViewForInteraction(activity)) {
         baseAd.setImpressionListener(this);
         baseAd.setAdOnClickListener(this);
         baseAd.setOnAdRewardedListener(this);
         baseAd.setOnAdCompletedListener(this);
         baseAd.setOnAdDismissedListener(this);
         baseAd.setOnQuarterListener(this);
         baseAd.setBannerClosedListener(this);
         baseAd.setVideoLifecycleCallbacks(this);
         baseAd.setAdCloseListener(this);
      }
      return true;
   }

   @Override
   public boolean registerViewForInteraction_withExtraReportParams(View view,
           Map<String, String> extraReportParams) {
      this.mExtraReportParams = extraReportParams;
      baseAd.setExtraReportParams(extraReportParams);
      if (baseAd.registerViewForInteraction(view)) {
         baseAd.setImpressionListener(this);
         baseAd.setAdOnClickListener(this);
         baseAd.setOnAdRewardedListener(this);
         baseAd.setOnAdCompletedListener(this);
         baseAd.setOnAdDismissedListener(this);
         baseAd.setOnQuarterListener(this);
         baseAd.setBannerClosedListener(this);
         baseAd.setVideoLifecycleCallbacks(this);
         baseAd.setAdCloseListener(this);
         return true;
      }
      return false;
   }

   public void setDspPlacementId(@Nullable String dspPlacementId) {
      this.dspPlacementId = dspPlacementId;
   }

   @Override
   public void setAdImpressValue(AdImpressValue adImpressValue, int type) {
      if (baseAd.isLocalAd() != 1 && baseAd.isLocalAd() != 2) {
         this.adImpressValue = adImpressValue;
         this.impressValueType = type;
      }
   }

   @Override
   public void setAdOnClickListener(INativeAd.IAdOnClickListener clickListener) {
      this.adOnClickListener = clickListener;
   }

   @Override
   public void setAdPriorityIndex(int priorityIndex) {
      this.adPriorityIndex = priorityIndex;

   }

   @Override
   public void setAudioPause() {
      if (baseAd != null)
         baseAd.setAudioPause();
   }

   @Override
   public void setAudioResume() {
      if (baseAd != null)
         baseAd.setAudioResume();
   }

   @Override
   public void setBannerClosedListener(INativeAd.IOnBannerClosedListener listener) {
      this.bannerClosedListener = listener;
   }

   @Override
   public void setImpressionListener(INativeAd.ImpressionListener listener) {
      this.impressionListener = listener;
   }

   @Override
   public void setOnAdCompletedListener(INativeAd.IOnAdCompletedListener listener) {
      this.adCompletedListener = listener;
   }

   @Override
   public void setOnAdDislikedListener(INativeAd.IOnAdDislikedListener listener) {
      this.adDislikedListener = listener;
   }

   @Override
   public void setOnAdDismissedListener(INativeAd.IOnAdDismissedListener listener) {
      this.adDismissedListener = listener;
   }

   @Override
   public void setOnAdRewardedListener(INativeAd.IOnAdRewardedListener listener) {
      this.adRewardedListener = listener;
   }

   @Override
   public void setVideoLifecycleCallbacks(INativeAd.VideoLifecycleCallbacks callBack) {
      this.videoLifecycleCallbacks = callBack;
   }

   @Override
   public void setViewWhen(String viewWhen) {
      this.viewWhen = viewWhen;
   }

   @Override
   public void unregisterView() {
      if (baseAd != null) {
         if (adView != null && adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
            MLog.i(TAG, "removeAllViews");
            ((ViewGroup) adView.getParent()).removeAllViews();
         }
         baseAd.unregisterView();
         baseAd.setImpressionListener(null);
         baseAd.setAdOnClickListener(null);
         baseAd.setOnAdRewardedListener(null);
         baseAd.setOnAdCompletedListener(null);
         baseAd.setOnQuarterListener(null);
         baseAd.setVideoLifecycleCallbacks(null);
         baseAd.setAdCloseListener(null);
      }
      // Runs even when baseAd is null, so this ad is always dropped from dislikeHelper.
      dislikeHelper.removeListener(this);
   }

   public void setMiPlacementId(@NonNull String miPlacementId) {
      this.miPlacementId = miPlacementId;
   }

   /**
    * Uses plain subtraction: index 2 against index 5 gives -3, so the ad with index 2 sorts first.
    */
   public int comparePriority(@NonNull ReportingNativeAd adReport) {
      return this.getAdPriorityIndex() - adReport.getAdPriorityIndex();
   }

   public void setDcId(String dcId) {
      this.dcId = dcId;
   }

   @Override
   public void dislikeAndReport(Context context, int dismissCode) {
      // -1000 opens the feedback window instead of reporting a reason directly
      if (dismissCode == -1000) {
         dislikeInProgress = true;
         miuiVersionCode = MainThreadChecker.getPackageVersionCode(context, "com.miui.msa.global");
         // With a negative version code no window is shown; reason -2 in the window path counts as
         // a passback and is reported.
         if (miuiVersionCode < 0) { // no version code for the MSA package
            onDislikeCallback(this, -2);
         } else {
            dislikeHelper.setCurrentAd(this);
            dislikeHelper.putListener(this, feedbackListener);
            DislikeManagerV2.getInstance(context).showDislikeWindow(
                  dislikeHelper, context.getPackageName(), MiAdManager.getConfigKey(), "AdPassback");
         }
      } else {
         dislikeInProgress = false;
         onDislikeCallback(this, dismissCode);
      }
      // Set last, after the window has been requested, for feedbackListener to use.
      lastDislikedAd = this;
   }

   @Override
   public boolean registerViewForInteraction(View view) {
      reportShowAsync();
      return registerViewForInteraction_withExtraReportParams(view, (Map) null);
   }

   @Override
   public boolean registerViewForInteraction_withExtraReportParams(View view, List<View> clickableViews,
                                                                   Map<String, String> extraReportParams) {
      this.mExtraReportParams = extraReportParams;
      baseAd.setExtraReportParams(extraReportParams);

      if (baseAd.registerViewForInteraction(view, clickableViews)) {
         baseAd.setImpressionListener(this);
         baseAd.setAdOnClickListener(this);
         baseAd.setOnAdRewardedListener(this);
         baseAd.setOnAdCompletedListener(this);
         baseAd.setOnAdDismissedListener(this);
         baseAd.setOnQuarterListener(this);
         baseAd.setVideoLifecycleCallbacks(this);
         baseAd.setAdCloseListener(this);
         return true;
      }
      return false;
   }

   @Override
   public boolean registerViewForInteraction(View view, List<View> clickableViews, View... mediaViews) {
      reportShowAsync();
      return registerViewForInteraction_withExtraReportParams(view, clickableViews, (Map) null, mediaViews);
   }

   @Override
   public boolean registerViewForInteraction(View view, List<View> clickableViews) {
      reportShowAsync();
      return registerViewForInteraction_withExtraReportParams(view, clickableViews, (Map) null);
   }

   @Override
   public boolean registerViewForInteraction_withExtraReportParams(View view, List<View> clickableViews,
                                                                   Map<String, String> extraReportParams, View... mediaViews) {
      this.mExtraReportParams = extraReportParams;
      baseAd.setExtraReportParams(extraReportParams);

      if (baseAd.registerViewForInteraction(view, clickableViews, mediaViews)) {
         baseAd.setImpressionListener(this);
         baseAd.setAdOnClickListener(this);
         baseAd.setOnAdRewardedListener(this);
         baseAd.setOnAdCompletedListener(this);
         baseAd.setOnAdDismissedListener(this);
         baseAd.setOnQuarterListener(this);
         baseAd.setVideoLifecycleCallbacks(this);
         baseAd.setAdCloseListener(this);
         return true;
      }
      return false;
   }

}
