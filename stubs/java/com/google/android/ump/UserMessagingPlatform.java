// Stand-in for an ad service: Google User Messaging Platform (consent); a plain stand-in whose consent form is a dialog.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent state is kept in the app's preferences: unknown until an update is asked for, then
 * required until the user answers the form, then obtained. The form is a plain dialog.
 */
public class UserMessagingPlatform {
    private static final String PREFS = "standin_ump";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_CONSENT = "consent_given";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static ConsentInformation getConsentInformation(Context context) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new ConsentInformation() {
            @Override
            public int getConsentStatus() {
                return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
            }

            @Override
            public boolean isConsentFormAvailable() {
                return getConsentStatus() != ConsentStatus.UNKNOWN;
            }

            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                if (activity == null) {
                    MAIN.post(() -> onFailure.onConsentInfoUpdateFailure(new FormError(1, "No activity")));
                    return;
                }
                // The parameters are ignored and every unknown status becomes required, while the
                // real SDK asks its server, which may answer not required for the user's region.
                if (getConsentStatus() == ConsentStatus.UNKNOWN) {
                    prefs.edit().putInt(KEY_STATUS, ConsentStatus.REQUIRED).apply();
                }
                MAIN.post(onSuccess::onConsentInfoUpdateSuccess);
            }

            @Override
            public void reset() {
                prefs.edit().clear().apply();
            }
        };
    }

    /** Shows the consent form when consent is still required; else tells the listener at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            MAIN.post(() -> listener.onConsentFormDismissed(null));
            return;
        }
        showForm(activity, listener);
    }

    /** Shows the form again so the user can change the answer. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // The form is shown whenever a status is known, while the real SDK offers it only where
        // privacy options are required.
        if (getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            MAIN.post(() -> listener.onConsentFormDismissed(new FormError(2, "Privacy options form is not required")));
            return;
        }
        showForm(activity, listener);
    }

    private static void showForm(final Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        final SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A plain dialog that cannot be cancelled, while the real form is a web form loaded over
        // the network.
        MAIN.post(() -> new AlertDialog.Builder(activity)
                .setTitle("Personalised ads")
                .setMessage("May ads be chosen with data about you?")
                .setPositiveButton("Consent", (d, w) -> answer(prefs, true, listener))
                .setNegativeButton("Do not consent", (d, w) -> answer(prefs, false, listener))
                .setCancelable(false)
                .show());
    }

    private static void answer(SharedPreferences prefs, boolean consent, ConsentForm.OnConsentFormDismissedListener listener) {
        prefs.edit().putInt(KEY_STATUS, ConsentInformation.ConsentStatus.OBTAINED).putBoolean(KEY_CONSENT, consent).apply();
        listener.onConsentFormDismissed(null);
    }
}
