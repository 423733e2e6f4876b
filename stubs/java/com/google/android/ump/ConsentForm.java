// Stand-in for an ad service: Google User Messaging Platform (consent); a plain stand-in whose consent form is a dialog.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
