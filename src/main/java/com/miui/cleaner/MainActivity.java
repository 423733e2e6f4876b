package com.miui.cleaner;

import android.os.Bundle;

import com.miui.cleaner.ads.AdManager;
import com.miui.cleaner.common.base.BaseActivity;
import com.miui.cleaner.go.R;
import com.miui.cleaner.widget.ActionBar;
import com.xiaomi.utils.ThreadHelper;

import navigation.BackHandler;

/**
 * The launcher screen: the shared action bar over the result_content container that hosts the
 * scan-and-clean screen and then the result screen. Back presses go to the current screen first.
 */
public class MainActivity extends BaseActivity implements ActionBar.ActionBarListener {

    public static final String EXTRA_AUTO_START_SCAN = "extra_auto_start_scan";
    public static final String EXTRA_ENTER_HOMEPAGE_WAY = "enter_homepage_way";

    /** Uptime of the last clean, set by the scan screen. */
    public static long lastCleanTime;

    private BackHandler backHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are requested once the ad SDK has finished its init (AdManager.initSdk, from the
        // Application), off the main thread.
        AdManager adManager = AdManager.Companion.getInstance();
        adManager.getInitLiveData().observe(this, ready -> ThreadHelper.CACHED_EXECUTOR.execute(() -> adManager.requestAds(this)));
        setContentView(R.layout.activity_main);
        initActionBar(getString(R.string.app_name), getResources().getColor(R.color.main_background),
                this);
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    /** Scrolls the large title away as the scan ball moves by offset pixels. */
    public void setBallOffset(int offset) {
        if (mActionBar != null) {
            mActionBar.onScrolled(offset);
        }
    }

    public void setHeaderVisible(boolean visible) {
        if (mActionBar != null) {
            mActionBar.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    public void setLargeTitle(boolean visible) {
        if (mActionBar != null) {
            mActionBar.setLargeTitleVisible(visible);
        }
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null && backHandler.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onSettingsClick() {
    }
}
