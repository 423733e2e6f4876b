package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.d_2;

import com.google.android.material.internal.m_2;

import e2.c_2;
import r1.b_2;
import r1.j_2;
import r1.k_2;

/**
 * Radio button that can use a tint list built from the theme's control colors instead of a plain
 * button tint.
 */
public class MaterialRadioButton extends AppCompatRadioButton {

  private static final int DEFAULT_STYLE = j_2.n;

  /**
   * Row i pairs with colors[i], and the first matching row wins: enabled+checked,
   * enabled+unchecked, disabled+checked, disabled+unchecked.
   */
  private static final int[][] ENABLED_STATES = new int[][] {
      new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
      new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked },
      new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },
      new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked }
  };
  private boolean useMaterialThemeColors;
  @Nullable
  private ColorStateList materialTintList;

  public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, b_2.A);
  }

  public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(
        i2.a_2.c(context, attrs, defStyleAttr, DEFAULT_STYLE),
        attrs,
        defStyleAttr
    );

    // The context given to super may differ from the argument, so attributes are read from the
    // view's own context.
    context = getContext();

    TypedArray array = m_2
        .h(
            context,
            attrs,
            k_2.Z2,
            defStyleAttr,
            DEFAULT_STYLE
        );

    // The tint is set only when the attribute is present, so an absent attribute leaves the tint
    // unchanged.
    if (array.hasValue(k_2.a3)) {
      ColorStateList buttonTintList = c_2.a(
              context,
              array,
              k_2.a3
      );
      d_2.c(this, buttonTintList);
    }

    useMaterialThemeColors = array.getBoolean(
        k_2.b3,
        false
    );

    // Recycled after the last read; the array must not be used past this line.
    array.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // Built once and cached, so theme colors are read on first use only and later theme changes
    // are not picked up.
    if (materialTintList == null) {
      int colorControlNormal = w1.a_2.d(this, b_2.f);
      int colorControlDisabled = w1.a_2.d(this, b_2.h);
      int colorControlActivated = w1.a_2.d(this, b_2.k);

      int[] colors = new int[ENABLED_STATES.length];
      colors[0] = w1.a_2.h(colorControlActivated, colorControlNormal, 1.0f);
      colors[1] = w1.a_2.h(colorControlActivated, colorControlDisabled, 0.54f);
      colors[2] = w1.a_2.h(colorControlActivated, colorControlDisabled, 0.38f);
      colors[3] = w1.a_2.h(colorControlActivated, colorControlDisabled, 0.38f);

      materialTintList = new ColorStateList(ENABLED_STATES, colors);
    }
    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The flag read in the constructor takes effect here, and only while d_2.b(this) is still
    // null.
    if (useMaterialThemeColors) {
      if (d_2.b(this) == null) {
        setUseMaterialThemeColors(true);
      }
    }
  }

  /**
   * The flag is stored either way; false passes null to d_2.c.
   */
  public void setUseMaterialThemeColors(boolean themeColors) {
    useMaterialThemeColors = themeColors;
    if (themeColors) {
      d_2.c(this, getMaterialThemeColorsTintList());
    } else {
      d_2.c(this, null);
    }
  }
}
