/*
 * Sets up the shared action bar for activities that extend this class. initActionBar finds the bar
 * in the current layout and sets the title only when it is non-empty. It installs the caller's
 * listener, or, when none is given, one that sends back clicks to onBackPressed and hides the
 * settings control. Last, it tints the status bar.
 */
package com.miui.cleaner.common.base;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AnimatorUtils;

import com.miui.cleaner.go.R;
import com.miui.cleaner.widget.ActionBar;

public class BaseActivity extends AppCompatActivity {

    protected ActionBar mActionBar;

    protected void initActionBar(String title, int statusBarColor, ActionBar.ActionBarListener
            actionBarListener) {
        mActionBar = this.findViewById(R.id.abc_action_bar);

        // Without a bar in the layout it returns early, so the status bar color is not set either.
        if (mActionBar == null) {
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            mActionBar.setTitle(title);
        }

        if (actionBarListener == null) {
            mActionBar.setSettingsVisible(View.INVISIBLE);
            mActionBar.setActionBarEventListener(new ActionBar.ActionBarListener() {
                @Override
                public void onBackClick() {
                    onBackPressed();
                }

                @Override
                public void onSettingsClick() {

                }

            });
        } else {
            mActionBar.setActionBarEventListener(actionBarListener);
        }

        AnimatorUtils.setStatusBarColor(this, statusBarColor);
    }
}
