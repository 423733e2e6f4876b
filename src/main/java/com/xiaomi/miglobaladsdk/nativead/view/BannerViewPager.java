/*
 * A ViewPager that shows a list of ready-made item views as a banner, optionally repeating them
 * across many virtual pages and turning pages on a timer. setData stores the views, wraps the
 * caller's BannerAdapter in LoopPagerAdapter, applies the template's margins and jumps to the
 * start position. loopHandler posts the loop message again after each page step, every loopTime
 * ms. Touches, window visibility and detaching stop and restart that message. Each page's touch
 * listener turns a short press into the adapter's onItemClick.
 */
package com.xiaomi.miglobaladsdk.nativead.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import model.StyleConfigManager;

import androidx.viewpager.widget.ViewPager;

import androidx.viewpager.widget.PagerAdapter;

import banner.BannerAdapter;

import banner.PagerScrollerHelper;

public class BannerViewPager extends ViewPager {

    /**
     * Page-scroll animation length in ms from the XML attribute, 600 by default, passed to
     * PagerScrollerHelper.
     */
    private int switchTime;
    private boolean autoLoop;
    /**
     * When true, the adapter reports items.size() * 5000 pages and maps each one back with a
     * modulo.
     */
    private boolean infiniteLoop;
    private long loopTime;
    /**
     * Number of items from the last setData call, used by the loop handler to wrap pages.
     */
    private int itemCount;
    private View indicatorView;
    /**
     * Holds the item views themselves; LoopPagerAdapter casts each entry to View.
     */
    private List<Object> items;
    private int currentPosition = 0;
    private LoopPagerAdapter pagerAdapter;
    private Handler loopHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4097:
                    // Without infinite paging, the index steps and wraps by modulo: with three
                    // items it goes 0, 1, 2, 0.
                    if (autoLoop && !infiniteLoop) {
                        if (itemCount > 0) {
                            currentPosition = (++currentPosition) % itemCount ;
                            setCurrentItem(currentPosition);
                        }
                        loopHandler.sendEmptyMessageDelayed(msg.what, loopTime);
                    } else if (autoLoop) {
                        currentPosition = getCurrentItem();
                        currentPosition++;
                        // wrap to the start once the last virtual page is reached
                        if (currentPosition == itemCount * 5000 - 1) {
                            currentPosition = 0;
                            setCurrentItem(currentPosition, false);
                        } else {
                            setCurrentItem(currentPosition);
                        }
                        loopHandler.sendEmptyMessageDelayed(msg.what, loopTime);
                    }
                    break;
            }
        }
    };
    /**
     * Starts true and becomes false on the first detach, and nothing sets it back to true.
     */
    private boolean attached = true;
    /**
     * Scratch value for the tallest child during a measure pass; it is reset to 0 at the end of
     * each pass.
     */
    private int maxChildHeight = 0;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.items = new ArrayList<>();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerViewPager);
        autoLoop = ta.getBoolean(R.styleable.BannerViewPager_banner_isAutoLoop, false);
        loopTime = ta.getInteger(R.styleable.BannerViewPager_banner_loop_time, 2000);
        switchTime = ta.getInteger(R.styleable.BannerViewPager_banner_switch_time, 600);
        // Turning on auto-loop in XML also turns on infinite paging, though setInfiniteLoop can
        // turn it off again.
        if (autoLoop) {
            infiniteLoop = true;
        }
        ta.recycle();
        PagerScrollerHelper.setScrollDuration(getContext(), this, switchTime);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics windowMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(windowMetrics);
    }

    public BannerViewPager setIndicatorView(View indicatorView) {
        this.indicatorView = indicatorView;
        return this;
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
    }

    private int getStartPosition() {
        if (infiniteLoop) {
            if (items.size() == 0) {
                return 0;
            }
            // Begins midway through the virtual pages so the user can swipe both ways; size times
            // 5000 / 2 equals size times 2500, a multiple of the size, so it maps to item 0 (three
            // items give 7500).
            int pos = items.size() * 5000 / 2;
            if (pos % items.size() == 0) {
                return pos;
            }
            while (true) {
                if (pos % items.size() == 0) {
                    return pos;
                }
                pos++;
            }
        } else {
            return 0;
        }
    }

    @Override
    protected void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
        // Removing all pages also cancels any pending loop message.
        loopHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on the pager pauses auto-paging until it is lifted or the gesture is
                // cancelled.
                stopAnim();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startAnim();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void startAnim() {
        if (autoLoop) {
            MLog.d("BannerViewPager", "startAnim: 4097");
            // Any pending loop message is removed first so that repeated starts leave only one
            // timer.
            loopHandler.removeMessages(4097);
            loopHandler.sendEmptyMessageDelayed(4097, loopTime);
        }
    }

    public void stopAnim() {
        if (autoLoop) {
            MLog.d("BannerViewPager", "stopAnim: 4097");
            loopHandler.removeMessages(4097);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getAdapter() != null) {
            try {
                // write the attached flag into a private field of the base pager
                Field isLayouted = ViewPager.class.getDeclaredField("mFirstLayout");
                isLayouted.setAccessible(true);
                isLayouted.set(this, attached);
                setCurrentItem(getCurrentItem());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is measured with the incoming specs so the pager can take the height of
            // its tallest page.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int h = child.getMeasuredHeight();
            if (h > maxChildHeight) {
                maxChildHeight = h;
            }
        }
        int measureSpec;
        if (indicatorView != null) {
            // Room under the pages is added for the indicator; the result is an AT_MOST limit, so
            // the pager may still be shorter.
            int indicatorHeight = (int) (maxChildHeight
                    + getContext().getResources().getDimension(R.dimen.view_dimen_22));
            measureSpec = MeasureSpec.makeMeasureSpec(indicatorHeight, MeasureSpec.AT_MOST);
        } else {
            measureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.AT_MOST);
        }
        maxChildHeight = 0;
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (autoLoop) {
            // Auto-paging runs only while the window is visible.
            if (visibility == VISIBLE) {
                startAnim();
            } else {
                stopAnim();
            }
        }
    }

    public <T> void setData(List<T> data, BannerAdapter<T> adapter,
                            int renderStatus, String templateView) {
        stopAnim();
        // Null or empty data leaves the earlier items and adapter in place, but the stopAnim call
        // above has already paused paging.
        if (data == null || data.isEmpty()) {
            return;
        }
        itemCount = data.size();
        items.clear();
        items.addAll(data);
        adapter.setItems(items);
        pagerAdapter = new LoopPagerAdapter(adapter);
        setAdapter(pagerAdapter);
        applyStyle(templateView, renderStatus);
        // Keeps about half the items alive on each side: four items give 1 and five give 2.
        setOffscreenPageLimit(getHalfIndex(items));
        // Must come after setAdapter, because the start position depends on the item count.
        setCurrentItem(getStartPosition());
        if (indicatorView != null) {
            notifyIndicator(data.size(), indicatorView);
        }
    }

    private void applyStyle(String templateView, int renderStatus) {
        StyleConfigManager.TagStyles styles = StyleConfigManager.getInstance().getTagStyles(templateView, false);
        // Render status 1 switches to a peek layout where the neighbouring pages show at the
        // sides; this requires the layout params to be FrameLayout params.
        if (renderStatus == 1) {
            setClipChildren(false);
            setPageMargin(DeviceUtils.dipsToIntPixels(10.0F,
                    getContext()));
            ViewGroup.MarginLayoutParams mLayoutParams =
                    (FrameLayout.LayoutParams) this.getLayoutParams();
            int screenWidth = DeviceUtils.getScreenWidth(getContext());
            int margin;
            if ("6.1".equals(styles.getTemplateId())) {
                // Centres a 320 dp page; on a 1080 px screen at density 3, (1080 - 960) / 2 gives
                // a 60 px margin on each side.
                margin = (screenWidth - DeviceUtils.dipsToIntPixels(320.0F
                        , getContext())) / 2;
            } else if ("7.1".equals(styles.getTemplateId())) {
                margin = (screenWidth - DeviceUtils.dipsToIntPixels(300.0F
                        , getContext())) / 2;
            } else {
                margin = DeviceUtils.dipsToIntPixels(40.0F,
                        getContext());
            }
            mLayoutParams.setMargins(margin, 0, margin, 0);
        }
    }

    private int getHalfIndex(List data) {
        if (data.size() % 2 == 0) {
            return data.size() / 2 - 1;
        } else {
            return (data.size() - 1) / 2;
        }
    }

    private void notifyIndicator(int count, View indicatorView) {
        // Only a CircleIndicator is linked to the pager; any other indicator view only adds height
        // in onMeasure.
        if (indicatorView instanceof CircleIndicator) {
            ((CircleIndicator) indicatorView).attachPager(count, this);
        }
    }

    public void setLoopTime(long loopTime) {
        this.loopTime = loopTime;
    }

    class LoopPagerAdapter<T> extends PagerAdapter {
        private LinkedList<View> cacheViews;
        BannerAdapter binder;
        /**
         * Set again on each instantiateItem call and passed to bindTouchListener at that moment.
         */
        private int realPosition;

        public LoopPagerAdapter(BannerAdapter adapter) {
            this.binder = adapter;
            this.cacheViews = new LinkedList();
        }

        // in infinite loop mode many virtual pages map onto the real items
        @Override
        public int getCount() {
            return infiniteLoop ? items.size() * 5000 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (infiniteLoop) {
                this.realPosition = position % items.size();
            } else {
                this.realPosition = position;
            }

            // Each page reuses the stored item view itself, so the view is first removed from its
            // current parent, which may be another virtual page.
            View view = (View) items.get(realPosition);
            ViewParent vp = view.getParent();
            if(vp!=null){
                ViewGroup parent = (ViewGroup)vp;
                parent.removeView(view);
            }
            container.addView(view);
            bindTouchListener(view, binder, realPosition);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * One timestamp is shared by every page; the latest ACTION_DOWN on any page sets it.
     */
    private long lastTouchDownTime;

    private void bindTouchListener(View view, final BannerAdapter adapter, final int position) {
        if (view != null) {
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    stopAnim();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastTouchDownTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            startAnim();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A tap is a press released within 200 ms; it reports the item view
                            // and its real index to the adapter.
                            if ((System.currentTimeMillis() - lastTouchDownTime < 200)
                                    && adapter != null && items.size() > 0) {
                                adapter.onItemClick(view, items.get(position), position);
                            }
                            startAnim();
                            break;
                    }
                    // Returning false lets the pager still receive the touch so swiping keeps
                    // working.
                    return false;
                }
            });
        }
    }
}
