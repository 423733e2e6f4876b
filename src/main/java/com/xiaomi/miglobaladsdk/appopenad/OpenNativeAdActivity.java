/*
 * Shows the ad of the current AppOpenAdSession full screen. onCreate pulls the session from
 * AppOpenAdTracker, moves the ad's view into its container, applies dark colors and app info, and
 * starts a timeout. The show ends in one of three ways, each reported through the session's
 * AdShowListener: the skip button fires onAdSkipped; leaving after a counted click fires
 * onAdClicked from onPause; the timeout fires onAdCompleted, either at once or from onResume when
 * paused but not stopped. The finished flag blocks a second outcome, and keys are swallowed until
 * it is set. onDestroy detaches the view and click listener and releases the session.
 */
package com.xiaomi.miglobaladsdk.appopenad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.utils.MIUI;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.DeviceUtils;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;

import util.TimeWindowUtils;

import system.MainThreadChecker;

/**
 * Full-screen activity that shows a native app open ad with a slogan bar and a skip button.
 */
public class OpenNativeAdActivity extends Activity {

  private static final String TAG = "OpenNativeAdActivity";
  /**
   * The timeout is three times TimeWindowUtils.BASE_DELAY_MS.
   */
  public static final int splashTimeoutMs = TimeWindowUtils.BASE_DELAY_MS * 3;

  public static void launch(Context context) {
    Intent inAppBrowser = new Intent(context, OpenNativeAdActivity.class);
    context.startActivity(inAppBrowser);
  }

  private TextView skipView;
  private ImageView sloganIcon;
  private TextView appNameView;
  private FrameLayout adContainer;
  private RelativeLayout sloganBg;
  private AdShowListener adListener;
  private AppOpenAdSession openAd;
  private INativeAd nativeAd;
  /**
   * Set by closeActivity and finishAd. Once it is true, finishAd and onPause report nothing more,
   * and onKeyDown passes keys on to default handling.
   */
  private boolean finished = false;
  /**
   * Set through the ad's click listener in updateClickableState and read only in onPause.
   */
  private boolean adClicked = false;
  private boolean paused = false;
  /**
   * Set in onStop; together with paused, it decides whether finishAd or onResume finishes after a
   * timeout.
   */
  private boolean stopped = false;

  /**
   * Runs on the UI thread after splashTimeoutMs and ends the show as completed.
   */
  private final Runnable splashTimeoutTask = new ThrowableCaughtRunnable(TAG, "SplashTimeout exception") {
    @Override
    public void execute() {
      MLog.i(TAG, "Splash timeout");
      finishAd();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置进入动效
    overridePendingTransition(R.anim.open_fade_out, R.anim.open_fade_in);
    // Window features must be requested before setContentView adds content, which is why this
    // precedes the layout.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // 全屏标志
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.style_native_open_layout);
    // 设置全屏
    setFullscreenFlags();

    adContainer = findViewById(R.id.open_ad_container);
    sloganBg = findViewById(R.id.slogan_bg);
    sloganIcon = findViewById(R.id.imageView_slogan_icon);
    appNameView = findViewById(R.id.textView_slogan_app_name);

    skipView = findViewById(R.id.open_ad_skip);
    // Runs after the lookups because it reads sloganBg's layout params.
    adjustSloganHeight();

    finished = false;
    // Without a session there is no listener to notify, so the activity just closes.
    openAd = AppOpenAdTracker.getInstance().getCurrentSession();
    if (openAd == null) {
      MLog.d(TAG, "open ad is null");
      closeActivity();
      return;
    }

    adListener = openAd.getRenderer();
    nativeAd = openAd.getAd();
    // A missing ad or view is reported as a show error before closing.
    if (nativeAd == null || nativeAd.getAdView() == null) {
      MLog.d(TAG, "ad or view is null");
      if (adListener != null) {
        adListener.onAdShowError("no ad");
      }
      closeActivity();
      return;
    }

    View adView = nativeAd.getAdView();
    // A view can have only one parent, so it is detached before addView; removeAllViews clears
    // every child of that old parent, not just the ad view.
    ViewGroup parent = (ViewGroup) (adView.getParent());
    if (parent != null) {
      parent.removeAllViews();
    }

    adContainer.removeAllViews();
    adContainer.addView(adView);

    if (isDarkMode()) {
      applyNightTheme();
    }

    loadAppInfo();

    // The timer starts only after the ad view is attached and styled.
    startSplashTimer();

    nativeAd.setAdOnClickListener(this::updateClickableState);
    skipView.setOnClickListener(this::onSkipClicked);
  }


  private void onSkipClicked(View view) {
    if (adListener != null) {
      adListener.onAdSkipped();
    }
    // Drops the pending timeout before closing.
    cancelSplashTimer();
    closeActivity();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adContainer != null) {
      adContainer.removeAllViews();
    }
    if (nativeAd != null) {
      nativeAd.setAdOnClickListener(null);
    }
    if (openAd != null) {
      openAd.release();
      openAd = null;
    }
    adListener = null;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Until an outcome sets finished, every key, back included, is consumed, so the user leaves
    // only by skip, click or timeout.
    if (!finished) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    paused = true;
    // A pause with no counted click only records the pause; after a click it is reported as
    // onAdClicked and the activity closes.
    if (!adClicked || finished) {
      MLog.d(TAG, "already finish or no clicked");
      return;
    }
    if (adListener != null) {
      adListener.onAdClicked();
    }
    cancelSplashTimer();
    closeActivity();
  }

  @Override
  protected void onResume() {
    super.onResume();
    paused = false;
    // finished is true here when finishAd returned early while paused but not stopped, so the
    // completion callback and finish run on return.
    if (finished) {
      if (adListener != null) {
        adListener.onAdCompleted();
      }
      finish();
      overridePendingTransition(R.anim.open_fade_out, R.anim.open_fade_in);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    stopped = true;
  }

  private void closeActivity() {
    finished = true;
    finish();
    overridePendingTransition(R.anim.open_fade_out, R.anim.open_fade_in);
  }

  private void finishAd() {
    if (finished) {
      MLog.d(TAG, "already finish");
      return;
    }
    finished = true;

    if (paused && !stopped) {
      // while paused but not stopped, onResume finishes the activity instead
      return;
    }

    if (adListener != null) {
      adListener.onAdCompleted();
    }

    finish();
    overridePendingTransition(R.anim.open_fade_out, R.anim.open_fade_in);
  }

  private boolean isDarkMode() {
    // A non-null media-supplied setting takes precedence over the system night mode.
    if (Commons.getDarkModeFromMedia() != null) {
      return Commons.getDarkModeFromMedia();
    }
    return MainThreadChecker.isNightMode(this);
  }


  private void updateClickableState(INativeAd ad) {
    // A click on an "fb" ad while already paused is not counted as a click.
    String adType = nativeAd.getAdTypeName();
    if (!TextUtils.isEmpty(adType) && adType.contains("fb") && paused) {
      adClicked = false;
    } else {
      adClicked = true;
    }
  }

  private void adjustSloganHeight() {
    try {
      // Scales the slogan bar by screen height over an 851 dp reference: on a screen twice that
      // height, a 100 px bar becomes 200 px. On any exception the height is left unchanged.
      int baseHeight = DeviceUtils.dipsToIntPixels(851, this);
      float delta = (float) DeviceUtils.getScreenHeight(this) / baseHeight; // 设备高度差异率：实际高度/虚拟高度
      // 修改logo文字的高度
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sloganBg.getLayoutParams();
      layoutParams.height = (int) (delta * layoutParams.height); // 原值 * 差异率
    } catch (Exception e) {
      MLog.e(TAG, "modifySloganBgView error", e);
    }
  }

  private void startSplashTimer() {
    // Cancels first so that only one timeout is ever pending.
    cancelSplashTimer();
    ThreadHelper.postOnUiThreadDelayed(splashTimeoutTask, splashTimeoutMs);
  }

  private void cancelSplashTimer() {
    ThreadHelper.revokeOnUiThread(splashTimeoutTask);
  }
  // 沉浸式全屏，并延伸到刘海区域
  private void setFullscreenFlags() {
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
    getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
  }

  // 深色模式配色
  private void applyNightTheme() {
    sloganBg.setBackgroundColor(Color.parseColor("#1C1C1C"));
    appNameView.setTextColor(Color.parseColor("#FFFFFF"));
    skipView.setTextColor(Color.parseColor("#CCFFFFFF"));
    skipView.setBackgroundResource(R.drawable.open_ad_bg_skip_night);
  }

  private void loadAppInfo() {
    // The icon and app name are set only when they are found; otherwise the layout defaults
    // remain.
    Drawable drawable = MIUI.getFancyIconDrawableInMainThread(this, getPackageName());
    if (drawable != null) {
      sloganIcon.setImageDrawable(drawable);
    }
    String appName = MainThreadChecker.getAppName(this, getPackageName());
    if (!TextUtils.isEmpty(appName)) {
      appNameView.setText(appName);
    }
  }
}
