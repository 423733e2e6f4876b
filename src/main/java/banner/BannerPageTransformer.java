/*
 * Implements the tap handler as empty, so a tap only reaches whatever the page view itself
 * handles.
 */
package banner;

import android.view.View;

/**
 * The adapter of a pager of ad views: each page is the ad's own view, which registered its own
 * click handling with the ad network, so a tap needs nothing more here.
 */
public class BannerPageTransformer extends BannerAdapter<View> {
    @Override
    public void onItemClick(View view, Object item, int position) {
    }
}
