/*
 * Classifies an ImageView's scale type. The four FIT_ types and CENTER_INSIDE give FIT_INSIDE;
 * CENTER_CROP, CENTER, MATRIX and any other type give CROP.
 */
package app.image;

import android.widget.ImageView;

public enum FitOrCrop {
    FIT_INSIDE,
    CROP;

    public static FitOrCrop forView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            case CENTER_CROP:
            case CENTER:
            case MATRIX:
            default:
                return CROP;
        }
    }
}
