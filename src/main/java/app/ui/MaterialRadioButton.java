/*
 * A radio button that applies Material theming. The constructor wraps the context in the Material
 * theme overlay and reads an optional button tint and a flag for theme colors; the flag is applied
 * when the view attaches to a window. The theme tint is a four-state color list built once from
 * theme attributes and then cached.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;


public class MaterialRadioButton extends AppCompatRadioButton {

  private static final int DEFAULT_STYLE = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  /**
   * Rows line up with the colors built in getMaterialThemeColorsTintList: enabled checked, enabled
   * unchecked, disabled checked, disabled unchecked. The first matching row wins.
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
    this(context, attrs, R.attr.radioButtonStyle);
  }

  public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    // The overlay wraps the context before the superclass sees it, so the view is built against
    // the themed context.
    super(
        MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEFAULT_STYLE),
        attrs,
        defStyleAttr
    );

    // Rebinding context to getContext() makes the attribute reads below use the wrapped, themed
    // context.
    context = getContext();

    TypedArray array = ThemeEnforcement
        .obtainStyledAttributes(
            context,
            attrs,
            R.styleable.MaterialRadioButton,
            defStyleAttr,
            DEFAULT_STYLE
        );

    // An explicit buttonTint is set right away, and it takes precedence because onAttachedToWindow
    // applies theme colors only while no tint is set.
    if (array.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
      ColorStateList buttonTintList = MaterialResources.getColorStateList(
              context,
              array,
              R.styleable.MaterialRadioButton_buttonTint
      );
      CompoundButtonCompat.setButtonTintList(this, buttonTintList);
    }

    useMaterialThemeColors = array.getBoolean(
        R.styleable.MaterialRadioButton_useMaterialThemeColors,
        false
    );

    array.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      // Each variable holds the attribute named in its call: colorControlActivated, colorOnSurface
      // and colorSurface. colorSurface is the base that each color is layered on.
      int colorControlNormal = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorControlDisabled = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorSurface);

      int[] colors = new int[ENABLED_STATES.length];
      // Enabled checked uses colorControlActivated at full strength, and enabled unchecked uses
      // colorOnSurface at 0.54 over the surface. Both disabled states use colorOnSurface at 0.38.
      colors[0] = MaterialColors.layer(colorControlActivated, colorControlNormal, 1.0f);
      colors[1] = MaterialColors.layer(colorControlActivated, colorControlDisabled, 0.54f);
      colors[2] = MaterialColors.layer(colorControlActivated, colorControlDisabled, 0.38f);
      colors[3] = MaterialColors.layer(colorControlActivated, colorControlDisabled, 0.38f);

      materialTintList = new ColorStateList(ENABLED_STATES, colors);
    }
    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The flag read in the constructor takes effect here, and only while CompoundButtonCompat.getButtonTintList(this) is still
    // null.
    if (useMaterialThemeColors) {
      if (CompoundButtonCompat.getButtonTintList(this) == null) {
        setUseMaterialThemeColors(true);
      }
    }
  }

  /**
   * The flag is stored either way; false clears the button tint.
   */
  public void setUseMaterialThemeColors(boolean themeColors) {
    useMaterialThemeColors = themeColors;
    if (themeColors) {
      // The cached list keeps the colors read on the first call, so later theme changes do not
      // alter it.
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
