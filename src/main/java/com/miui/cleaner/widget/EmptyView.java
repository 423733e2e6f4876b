/*
 * A placeholder shown when a list has nothing in it: an icon and a hint text whose visibility
 * follows the layout's own. The child views are found after inflation.
 */
package com.miui.cleaner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miui.cleaner.go.R;

public class EmptyView extends LinearLayout {

  private ImageView iconView;
  private TextView hintView;

  public EmptyView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    iconView = findViewById(R.id.empty_icon_low_version);
    hintView = findViewById(R.id.empty_hint);
  }

  /**
   * Before inflation the hint view is null and the text is dropped.
   */
  public void setHintView(int resId) {
    if (hintView != null) {
      hintView.setText(resId);
    }
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    hintView.setVisibility(visibility);
    iconView.setVisibility(visibility);
  }
}
