/*
 * Text views are set on the caller's thread. Images download on one shared background thread and
 * come back on the view's own thread, where the view's tag decides whether they still apply.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fills the views of a native ad layout: a text view or button is hidden when its text is empty,
 * an image view gets the picture behind the ad's url.
 */
public class AdRendererHelper {
    /**
     * Single worker, so downloads run one at a time in request order.
     */
    private static final ExecutorService IMAGE_EXECUTOR = Executors.newSingleThreadExecutor();

    public static void addTextView(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static void addCtaButton(Button button, String text) {
        addTextView(button, text);
    }

    public static void loadImageView(final ImageView imageView, final String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Marks the newest url; if the view gets another url before this download ends, the check
        // below discards the older bitmap.
        imageView.setTag(url);
        IMAGE_EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignore) {
            }
            final Bitmap result = bitmap;
            imageView.post(() -> {
                // A failed download or decode leaves result null, so the view keeps its previous
                // image.
                if (result != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            });
        });
    }
}
