package com.zeus.gmc.sdk.mobileads.columbus.cmpLib;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.zeus.gmc.sdk.mobileads.columbus.analytic.AnalyticsInfo;
import com.xiaomi.teg.config.AppContextProvider;
import com.zeus.gmc.sdk.mobileads.columbus.common.SdkConfig;
import com.miui.zeus.logger.MLog;
import com.zeus.gmc.sdk.mobileads.columbus.util.TrackUtils;

import k2.ConsentForm;
import k2.DislikeHelper;
import k2.RequestParameters;

/**
 * Per-activity wrapper around the consent SDK. It does nothing until init has stored a non-null
 * activity.
 */
public class CMPConsent {
    private static final String TAG = "CMPConsent";
    public ConsentInformation consentInfo;
    public Activity activity;
    public ConsentListener listener;

    public void init(Activity activity, ConsentListener listener) {
        MLog.d(TAG, "initCMP");
        // A null activity leaves any earlier activity and listener in place, so later calls keep
        // using them.
        if (activity == null) {
            MLog.e(TAG, "InitCMP failed ,Parameter error");
            return;
        }
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Fetches consent information lazily on first use. Calling this before init passes a null
     * activity to DislikeHelper.
     */
    public boolean isUiReady() {
        if (consentInfo == null) {
            consentInfo = DislikeHelper.getConsentInformation(activity);
        }

        return consentInfo.isConsentFormAvailable();
    }

    /**
     * load the privacy update Message
     */
    public void loadMessage() {
        MLog.d(TAG, "loadMessage()");
        if (activity == null) {
            MLog.d(TAG, "Activity is null.");
            return;
        }
        // Every request marks the user as not under the age of consent; changing this changes what
        // the form shows.
        RequestParameters requestConfiguration =
                new RequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();
        if (consentInfo == null) {
            consentInfo = DislikeHelper.getConsentInformation(activity);
        }
        // On success the consent form is loaded and shown, and on failure only analytics are sent.
        // The listener stored by init is never called here.
        consentInfo.requestConsentInfoUpdate(
                activity,
                requestConfiguration,
                new UpdateSuccessListener(),
                new UpdateFailureListener());

    }

    /**
     * show the privacy options form if available, otherwise load the message
     */
    public void reviewPrivacy() {
        MLog.d(TAG, "reviewPrivacy()");
        if (activity == null) {
            MLog.d(TAG, "Activity is null.");
            return;
        }

        // When the form is already available, it is shown directly and no update is requested
        // first.
        if (isUiReady()) {
            trackEvent("Google_UI_READY", consentInfo.getConsentStatus(), null);
            DislikeHelper.showPrivacyOptionsForm(activity, new FormDismissedListener());
        } else {
            loadMessage();
        }
    }

    public class UpdateFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
        @Override
        public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
            // Tracks the error code and message separately, then still reports the current status
            // as a message event.
            if (formError != null) {
                MLog.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                trackEvent("Google_UMP_ERROR", formError.getErrorCode(), formError.getMessage());
            }
            trackEvent("Google_SHOW_MESSAGES", consentInfo.getConsentStatus(), null);
        }
    }

    public class UpdateSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
        @Override
        public void onConsentInfoUpdateSuccess() {
            // Shows the form asynchronously. The dismiss callback and the event below both report
            // "Google_SHOW_MESSAGES", so one success logs it twice.
            DislikeHelper.loadAndShowConsentForm(activity, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(@Nullable FormError formError) {
                    MLog.w(TAG, "onConsentFormDismissed()");
                    if (formError != null) {
                        MLog.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        trackEvent("Google_UMP_ERROR", formError.getErrorCode(), formError.getMessage());
                    }

                    if(consentInfo == null){
                        consentInfo = DislikeHelper.getConsentInformation(activity);
                    }
                    trackEvent("Google_SHOW_MESSAGES", consentInfo.getConsentStatus(), null);
                }
            });
            // Runs right after the show request, before the form is dismissed, so the status may
            // still be the old one.
            trackEvent("Google_SHOW_MESSAGES", consentInfo.getConsentStatus(), null);
        }
    }

    public class FormDismissedListener implements ConsentForm.OnConsentFormDismissedListener {
        @Override
        public void onConsentFormDismissed(@Nullable FormError formError) {
            if (formError != null) {
                MLog.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                trackEvent("Google_UMP_ERROR", formError.getErrorCode(), formError.getMessage());
            }

            if(consentInfo == null){
                consentInfo = DislikeHelper.getConsentInformation(activity);
            }

            trackEvent("Google_UI_READY", consentInfo.getConsentStatus(), null);
        }
    }

    /**
     * For "Google_UMP_ERROR", code is stored as error_code with errorInfo. For any other event,
     * code is the consent status and is stored in selections, and errorInfo is ignored.
     */
    public final void trackEvent(String Adevent, int code, String errorInfo) {
        AnalyticsInfo analyticsInfo = new AnalyticsInfo();
        analyticsInfo.adEvent = Adevent;
        if ("Google_UMP_ERROR".equals(Adevent)) {
            analyticsInfo.error_code = code;
            analyticsInfo.error_info = errorInfo;
        } else {
            analyticsInfo.selections = code;
        }

        // The staging flag picks which config key is sent with the event.
        analyticsInfo.configKey = SdkConfig.USE_STAGING ? "systemadsolution_globalnativestaging"
                : "systemadsolution_globalnative";
        if ("Google_UMP_ERROR".equals(Adevent)) {
            MLog.d(TAG, "event： " + analyticsInfo.adEvent +
                    " select: " + code +
                    " errInfo: " + errorInfo);
        } else {
            MLog.d(TAG, "event： " + analyticsInfo.adEvent +
                    " select: " + code);
        }

        TrackUtils.trackAction(AppContextProvider.getContext(), analyticsInfo);
    }

}
