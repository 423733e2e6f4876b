/*
 * Adds a fixed offset to whatever another corner size yields and clamps the sum at zero. Equality
 * and hashing cover both the wrapped size and the offset.
 */
package shape;

import com.google.android.material.shape.CornerSize;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Arrays;

/**
 * A decorator class that offsets another corner size instance by an offset, never going below zero.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class OffsetCornerSize implements CornerSize {
  private final CornerSize wrapped;
  private final float offset;

  public OffsetCornerSize(float offset, @NonNull CornerSize wrapped) {
    // Nested offsets are flattened into one. An offset of 2 around an offset of 3 around fixed 10
    // stores offset 5 around fixed 10, which gives 15. An offset of -20 around fixed 10 gives
    // max(0, -10) = 0.
    while (wrapped instanceof OffsetCornerSize) {
      offset += ((OffsetCornerSize) wrapped).offset;
      wrapped = ((OffsetCornerSize) wrapped).wrapped;
    }

    this.wrapped = wrapped;
    this.offset = offset;
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    return Math.max(0, wrapped.getCornerSize(bounds) + offset);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof OffsetCornerSize)) {
      return false;
    }
    OffsetCornerSize that = (OffsetCornerSize) o;
    return wrapped.equals(that.wrapped) && offset == that.offset;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {wrapped, offset});
  }
}
