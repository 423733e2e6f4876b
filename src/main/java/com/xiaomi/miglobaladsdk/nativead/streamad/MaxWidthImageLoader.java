/*
 * Volley ImageLoader that caps the decoded width of every image it fetches at the shorter side of
 * the default display, so large images are scaled down before they are held in memory.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class MaxWidthImageLoader extends ImageLoader {
    
    private final int maxWidth;
    
    public MaxWidthImageLoader(RequestQueue requestQueue, Context context, ImageCache imageCache) {
        super(requestQueue, imageCache);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Uses the shorter side of the display, so the cap is the same in either orientation; a
        // 1080x2340 screen gives 1080 both ways.
        this.maxWidth = Math.min(point.x, point.y);
    }
    
    @Override
    public ImageContainer get(String url, ImageListener imageListener) {
        // A max height of 0 leaves height unbounded, so Volley scales the height from the width
        // cap to keep the aspect ratio.
        return super.get(url, imageListener, this.maxWidth, 0);
    }
}
