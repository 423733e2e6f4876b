package image.listener;

import android.graphics.Bitmap;
import android.view.View;

import app.image.ImageLoadError;

/** Listener for image loading process. */
public interface ImageLoadingListener {
    /** Is called when image loading task was started */
    void onLoadingStarted(String imageUri, View view);

    /** Is called when an error was occurred with image loading */
    void onLoadingFailed(String imageUri, View view, ImageLoadError failReason);

    /** Is called when image is loaded successfully. */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /** Is called when image loading task was cancelled. */
    void onLoadingCancelled(String imageUri, View view);
}
