/*
 * Implements every ImageLoadingListener callback as an empty method, so a caller can pass it where
 * a listener is required, or subclass it and override only the callbacks it needs.
 */
package image.listener;

import android.graphics.Bitmap;
import android.view.View;

import app.image.ImageLoadError;

/** Empty implementation of {@link ImageLoadingListener} */
public class EmptyImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadingStarted(String uri, View view) {
    }

    @Override
    public void onLoadingFailed(String uri, View view, ImageLoadError failReason) {
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
    }
}
