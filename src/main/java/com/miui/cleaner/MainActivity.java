/*
 * Launcher activity. On a fresh start it logs how the homepage was entered and adds
 * ScanAndCleanFragment under TAG_SCAN; on recreation the fragment manager restores the screen
 * instead. Permission results are forwarded to that fragment by tag. Back presses go first to
 * whatever BackHandler the current screen registered, and the action-bar setters are there for the
 * hosted screens to call. Ads are requested on a background thread once the ad SDK reports its
 * init.
 */
package com.miui.cleaner;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.miui.cleaner.ads.AdManager;
import com.miui.cleaner.common.base.BaseActivity;
import com.miui.cleaner.go.R;
import com.miui.cleaner.whitelist.WhiteListActivity;
import com.miui.cleaner.widget.ActionBar;
import com.xiaomi.utils.ThreadHelper;

import java.util.HashMap;

import analytics.Analytics;
import app.resources.ScanAndCleanFragment;
import navigation.BackHandler;

/**
 * The launcher screen: the shared action bar over the result_content container that hosts the
 * scan-and-clean screen and then the result screen. Back presses go to the current screen first.
 */
public class MainActivity extends BaseActivity implements ActionBar.ActionBarListener {

    /**
     * Boolean extra; in this activity it is only reported, as auto_start_scan in the homepage
     * event.
     */
    public static final String EXTRA_AUTO_START_SCAN = "extra_auto_start_scan";
    /**
     * String extra naming how the homepage was entered; when it is absent, WAY_LAUNCHER is
     * reported.
     */
    public static final String EXTRA_ENTER_HOMEPAGE_WAY = "enter_homepage_way";
    /** The way the launcher icon opens the app (the notification passes "00005"). */
    public static final String WAY_LAUNCHER = "00001";
    private static final String TAG_SCAN = "scan_fragment";

    /** Uptime of the last clean, set by the scan screen. */
    public static long lastCleanTime;

    /**
     * Set by the current screen. While it is null, back presses go straight to the default
     * behaviour.
     */
    private BackHandler backHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are requested once the ad SDK has finished its init (AdManager.initSdk, from the
        // Application), off the main thread.
        AdManager adManager = AdManager.Companion.getInstance();
        // The observer is tied to this activity's lifecycle, so it fires only while the activity
        // is started and is removed at destroy. Each delivered value, including one already set
        // when observing begins, queues another requestAds call, whatever the value is.
        adManager.getInitLiveData().observe(this, ready -> ThreadHelper.CACHED_EXECUTOR.execute(() -> adManager.requestAds(this)));
        setContentView(R.layout.activity_main);
        initActionBar(getString(R.string.app_name), getResources().getColor(R.color.main_background),
                this);
        // Only on first creation. After rotation or restore, the fragment manager re-adds the
        // saved fragment, so adding it again would stack a second copy and log a second entry.
        if (savedInstanceState == null) {
            boolean autoStartScan = getIntent().getBooleanExtra(EXTRA_AUTO_START_SCAN, false);
            String way = getIntent().getStringExtra(EXTRA_ENTER_HOMEPAGE_WAY);
            HashMap<String, String> params = new HashMap<>();
            params.put("way", way == null ? WAY_LAUNCHER : way);
            params.put("auto_start_scan", String.valueOf(autoStartScan));
            Analytics.trackEvent("main", "enter_homepage", params);
            // commitNow attaches the fragment before onCreate returns, so a tag lookup finds it
            // straight away.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.result_content, new ScanAndCleanFragment(), TAG_SCAN)
                    .commitNow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Looked up by tag each time, so it also finds the fragment after recreation. If no
        // ScanAndCleanFragment holds the tag, the result goes no further.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_SCAN);
        if (fragment instanceof ScanAndCleanFragment) {
            ((ScanAndCleanFragment) fragment).handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    /** Scrolls the large title away as the scan ball moves by offset pixels. */
    public void setBallOffset(int offset) {
        // The null checks let screens call these setters before the action bar exists.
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
        // A handler that returns true consumes the press. With false or no handler, the platform
        // default runs, which pops the fragment back stack or finishes the activity.
        if (backHandler != null && backHandler.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onBackClick() {
        // The action bar's back arrow follows the same path as the system back key.
        onBackPressed();
    }

    @Override
    public void onSettingsClick() {
        startActivity(new Intent(this, WhiteListActivity.class));
    }
}
