// Stand-in for the ad services: the view part of the Audience Network, Columbus and Yandex stand-ins'
// native ads (plain stand-in, see StandInAds).
package standin.ads;

import android.view.View;

import java.util.List;

/** A native ad's registered view: onScreen when it is on screen, onClick on its clickable views. */
public final class NativeAdViews {
    private View mView;
    private List<View> mClickableViews;
    private View.OnAttachStateChangeListener mAttachListener;

    public void register(View view, List<View> clickableViews, Runnable onScreen, View.OnClickListener onClick) {
        unregister();
        mView = view;
        mClickableViews = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(onClick);
        }
        mAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onScreen.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        view.addOnAttachStateChangeListener(mAttachListener);
        if (view.isAttachedToWindow()) {
            view.post(onScreen);
        }
    }

    public void unregister() {
        if (mView != null) {
            mView.removeOnAttachStateChangeListener(mAttachListener);
            mView = null;
        }
        if (mClickableViews != null) {
            for (View clickable : mClickableViews) {
                clickable.setOnClickListener(null);
            }
            mClickableViews = null;
        }
    }
}
