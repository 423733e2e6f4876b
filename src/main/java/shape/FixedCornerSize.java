/*
 * Returns the same value for any bounds, so 8f gives 8 on both a 10-pixel and a 1000-pixel shape.
 * Two instances are equal when their floats compare with ==, and the hash boxes the float.
 */
package shape;

import com.google.android.material.shape.CornerSize;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * A model for a corner size which represents a fixed corner size in pixels.
 */
public final class FixedCornerSize implements CornerSize {
  private final float size;

  public FixedCornerSize(float size) {
    this.size = size;
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    return size;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FixedCornerSize)) {
      return false;
    }
    FixedCornerSize that = (FixedCornerSize) o;
    return size == that.size;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {size});
  }
}
