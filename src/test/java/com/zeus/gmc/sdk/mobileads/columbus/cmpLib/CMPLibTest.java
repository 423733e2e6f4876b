/*
 * Drives the consent flow on a Robolectric activity. It clears stored consent, runs onCreate and
 * onResume, accepts the form, then opens the privacy options and dismisses them. Analytics events
 * recorded by AnalyticsUtilHelper for one config key are counted along the way. The main looper is
 * idled after each step so that posted dialogs and callbacks run before the assertions.
 */
package com.zeus.gmc.sdk.mobileads.columbus.cmpLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.xiaomi.teg.config.AppContextProvider;
import com.zeus.gmc.sdk.mobileads.msa.analytics.AnalyticsUtilHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CMPLibTest {

    /**
     * Counts tracked events whose "e" entry equals the given name and whose "_configKey" is the
     * fixed key. Events under other keys are ignored.
     */
    private static int countEvents(String event) {
        int n = 0;
        for (Map<String, Object> e : AnalyticsUtilHelper.getInstance(null).getTrackedEvents()) {
            if (event.equals(e.get("e")) && "systemadsolution_globalnative".equals(e.get("_configKey"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void consentIsAskedOnResumeAndReviewedLater() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // AppContextProvider gets the activity before any CMPLib call.
        AppContextProvider.init(activity);
        // Clearing all data first means no consent left from another test can make the UI ready
        // already; the next assertion checks that.
        CMPLib.clearAllData(activity);
        assertFalse(CMPLib.isUIReady(activity));

        CMPLib.onCreate(activity);
        CMPLib.onResume(activity);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("consent form shown", form);
        // The positive button accepts the form, which the next assertion expects to leave consent
        // OBTAINED.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        // The test only requires at least two show events, not an exact count.
        assertTrue(countEvents("Google_SHOW_MESSAGES") >= 2);

        // The privacy options: the form again, then the UI-ready event.
        assertTrue(CMPLib.isUIReady(activity));
        CMPLib.reviewPrivacy();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button closes the options form; by this point exactly two UI-ready events
        // must have been recorded.
        options.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, countEvents("Google_UI_READY"));

        // After onDestroy, isUIReady is false again.
        CMPLib.onDestroy(activity);
        assertFalse(CMPLib.isUIReady(activity));
    }
}
