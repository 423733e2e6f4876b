/*
 * Swaps the pager's private scroller for one that ignores the requested duration.
 */
package banner;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Makes a ViewPager's page switches take a fixed time, by giving it a Scroller of that duration.
 */
public class PagerScrollerHelper {

    public static void setScrollDuration(Context context, ViewPager pager, final int durationMs) {
        try {
            // ViewPager has no setter for its scroller, so the private mScroller field is replaced
            // by reflection. If the field is missing or not writable, the exception is swallowed
            // and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, durationMs);
                }
            });
        } catch (Exception ignore) {
        }
    }
}
