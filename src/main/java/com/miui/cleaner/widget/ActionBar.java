/*
 * Top bar with back and settings buttons, a small title, and a large second title that scrolls
 * away. The host passes the scrolled distance to onScrolled. While the large title is shown, it
 * slides up by that distance and the small title fades in as the ratio of the distance to
 * scrollRange grows. scrollRange is set in onSizeChanged, so onScrolled does nothing before the
 * first layout. When DeviceUtils.isMiui12() returns false, adjustPadding hides the large title and
 * locks it, so later setLargeTitleVisible calls are ignored.
 */
package com.miui.cleaner.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.miui.cleaner.go.R;

import com.xiaomi.utils.DeviceUtils;
import app.util.AnimatorUtils;

public class ActionBar extends LinearLayout implements View.OnClickListener {

    private View backButton;
    private View settingsButton;
    private TextView titleView;
    private TextView secondTitleView;
    private View largeTitleContainer;
    private View firstPanel;

    private int scrollOffset;
    private int scrollRange = 0;

    private ActionBarListener actionBarListener;
    private boolean largeTitleVisible = false;
    private boolean largeTitleLocked;

    public ActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bar hides the large title before setting the lock, because setLargeTitleVisible returns
     * early once largeTitleLocked is true. In the reverse order the large title would stay
     * visible.
     */
    private void adjustPadding() {
        if (!DeviceUtils.isMiui12()) {
            setLargeTitleVisible(false);
            largeTitleLocked = true;
            int ps_pe = getContext().getResources().getDimensionPixelSize(R.dimen.main_actionbar_miui11_ps_pe);
            firstPanel.setPaddingRelative(
                    ps_pe,
                    firstPanel.getPaddingTop(),
                    ps_pe,
                    firstPanel.getPaddingBottom()
            );
        }
    }

    /**
     * Tests the event point against the rectangle that getGlobalVisibleRect reports for the view.
     */
    private boolean isTouchInView(View view, MotionEvent event) {
        Rect target = new Rect();
        view.getGlobalVisibleRect(target);
        if (target.contains((int) event.getX(), (int) event.getY())) {
            return true;
        }
        return false;
    }

    public void onScrolled(int dy) {
        if (largeTitleVisible && scrollRange != 0) {
            scrollOffset = dy;
            // Example: a height of 120 plus a dimension of 40 gives a scrollRange of 160. Then dy
            // = 80 gives progress 0.5, so the large title moves up 80 px and the small title is
            // half opaque. Progress is not clamped, so the range of dy is set by the caller.
            float progress = dy / (float)scrollRange;
            int translationY = (int) (scrollRange * progress);
            secondTitleView.setTranslationY(-translationY);
            titleView.setAlpha(1f * progress);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_settings) {
            if (actionBarListener != null) {
                actionBarListener.onSettingsClick();
            }
        } else if (id == R.id.iv_back) {
            if (actionBarListener != null) {
                actionBarListener.onBackClick();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = findViewById(R.id.iv_back);
        settingsButton = findViewById(R.id.iv_settings);
        backButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_first_title);
        secondTitleView = findViewById(R.id.tv_second_title);
        largeTitleContainer = findViewById(R.id.second_title_container);
        firstPanel = findViewById(R.id.rl_first_panel);
        titleView.setAlpha(0);
        // largeTitleVisible is still false here, so this hides the large container and sets the
        // small title back to fully opaque. adjustPadding runs after this because it may lock the
        // state.
        setLargeTitleVisible(largeTitleVisible);
        adjustPadding();

    }

    /**
     * Every hover event, wherever it lands, asks accessibility to focus the large title and is
     * reported as handled.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        secondTitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        return true;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // While the large title is shown, a hover over its area is intercepted and sent to
        // onHoverEvent above.
        if (largeTitleVisible && isTouchInView(secondTitleView, event)) {
            return true;
        }
        return super.onInterceptHoverEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The distance the large title travels is the bar's own height plus an extra top-padding
        // dimension. It is recomputed on every size change.
        scrollRange = h + getContext().getResources().getDimensionPixelSize(R.dimen.main_actionbar_miui12_pt2);
    }

    public void setActionBarEventListener(ActionBarListener actionBarListener) {
        this.actionBarListener = actionBarListener;
    }

    public void setLargeTitleBackgroundColor(@ColorInt int color) {
        largeTitleContainer.setBackgroundColor(color);
    }

    public void setLargeTitleVisible(boolean visible) {
        // After adjustPadding has locked the bar, this visibility can no longer change.
        if (largeTitleLocked){
            return;
        }
        largeTitleVisible = visible;
        // The two titles are shown one at a time: the small title is opaque only while the large
        // container is gone.
        if (!visible) {
            largeTitleContainer.setVisibility(GONE);
            titleView.setAlpha(1);
        } else {
            largeTitleContainer.setVisibility(VISIBLE);
            titleView.setAlpha(0);
        }
    }

    public void setSettingsVisible(int visibility) {
        AnimatorUtils.setVisibility(settingsButton, visibility);
    }

    public void setTitle(String title) {
      AnimatorUtils.setText(titleView, title);
      AnimatorUtils.setText(secondTitleView, title);
    }

    public interface ActionBarListener {
        void onBackClick();

        void onSettingsClick();
    }
}
