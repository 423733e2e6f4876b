/*
 * Starts the main activity under Robolectric and checks its frame. The activity's application must
 * be the app's singleton, the action bar and result container must exist, the container must hold
 * a BaseFragment, and the first title must show the app name. The test then installs a back
 * handler and clicks the back icon, expecting the handler to run while the activity keeps running
 * rather than finishing.
 */
package com.miui.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.miui.cleaner.go.R;
import com.miui.cleaner.widget.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import com.miui.cleaner.common.base.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithActionBarAndContainerAndHandsBackToTheScreen() {
        ShadowEnvironment.addExternalDir("sdcard");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // assertSame demands the very same object, so a second Application instance would fail
        // here even if equal.
        assertSame(activity.getApplication(), Application.getInstance());
        ActionBar bar = activity.findViewById(R.id.abc_action_bar);
        assertNotNull(bar);
        assertNotNull(activity.findViewById(R.id.result_content));
        // The scan screen, or the result screen once the (here empty) scan is over.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.result_content)
                instanceof BaseFragment);
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.tv_first_title)).getText().toString());

        // A one-element array lets the lambda record the call, since a lambda can only capture
        // effectively final locals.
        boolean[] asked = new boolean[1];
        activity.setBackHandler(() -> asked[0] = true);
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(asked[0]);
        assertTrue(!activity.isFinishing());
    }
}
