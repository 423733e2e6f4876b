/*
 * A frame layout that turns a tap anywhere in its area into a click on one child, named by the
 * clickTarget attribute. The child is looked up after inflation. With no attribute, or no matching
 * child, taps do nothing.
 */
package com.miui.cleaner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.cleaner.go.R;

public class ClickAreaLayout extends FrameLayout implements View.OnClickListener {

  private int clickTargetId;
  private View clickTarget;

  public ClickAreaLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ClickAreaLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
            .ClickAreaLayout,
            defStyle, 0);
    clickTargetId = typedArray.getResourceId(R.styleable.ClickAreaLayout_clickTarget, 0);
    typedArray.recycle();
    // Registered through super because this class's own setOnClickListener drops every listener,
    // so outside code cannot replace the forwarding.
    super.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (clickTarget != null) {
      clickTarget.performClick();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    if (clickTargetId != 0) {
      clickTarget = findViewById(clickTargetId);
    }
  }

  /**
   * Empty, so any listener set from a layout or from code is dropped and taps keep going to the
   * target child.
   */
  @Override
  public void setOnClickListener(@Nullable OnClickListener l) {
  }
}
