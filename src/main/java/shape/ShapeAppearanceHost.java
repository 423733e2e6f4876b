package shape;

import androidx.annotation.NonNull;

/**
 * An interface for an object which can take a
 * {@link com.google.android.material.shape.ShapeAppearanceModel}.
 */
public interface ShapeAppearanceHost {
    /**
     * Sets a {@link com.google.android.material.shape.ShapeAppearanceModel}.
     */
    void setShapeAppearanceModel(@NonNull com.google.android.material.shape.ShapeAppearanceModel shapeAppearanceModel);
}
