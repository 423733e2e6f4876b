/*
 * Scales the bounds' height by the stored fraction and ignores the width, so 0.5 on a
 * 40-pixel-tall rectangle gives 20. Equality compares the fraction with ==.
 */
package shape;

import com.google.android.material.shape.CornerSize;
import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * A model for a corner size which represents a fraction of the target bounds' height.
 */
public final class PercentCornerSize implements CornerSize {
  private final float fraction;

  public PercentCornerSize(@FloatRange(from = 0, to = 1) float fraction) {
    this.fraction = fraction;
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    return fraction * bounds.height();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PercentCornerSize)) {
      return false;
    }
    PercentCornerSize that = (PercentCornerSize) o;
    return fraction == that.fraction;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {fraction});
  }
}
