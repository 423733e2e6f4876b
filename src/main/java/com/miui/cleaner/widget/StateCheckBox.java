/*
 * A three-state checkbox built from a frame holding a plain CheckBox that only displays the state.
 * The frame handles clicks, cycles the state, mirrors it onto the inner box and then notifies an
 * optional listener. setState changes the state without notifying.
 */
package com.miui.cleaner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

public class StateCheckBox extends FrameLayout implements View.OnClickListener {
    private CheckBox checkBox;
    private OnStateChangeListener listener;
    private CheckState state;

    /**
     * MIDDLE has no look of its own: applyState shows it as an unchecked box.
     */
    public enum CheckState {
        UNCHECKED,
        MIDDLE,
        CHECKED
    }

    public interface OnStateChangeListener {
        void onStateChanged(View view, CheckState checkState);
    }

    public StateCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.checkBox = new CheckBox(context);
        addView(this.checkBox);
        // The inner box takes no focus or clicks, so taps land on the frame's onClick and the
        // cycle there decides the new state.
        this.checkBox.setFocusable(false);
        this.checkBox.setClickable(false);
        this.checkBox.setFocusableInTouchMode(false);
        setOnClickListener(this);
        // state is still null here, so the comparison in applyState differs and UNCHECKED is
        // applied even without force.
        applyState(CheckState.UNCHECKED, false);
    }

    private void applyState(CheckState state2, boolean force) {
        if (this.state != state2 || force) {
            this.state = state2;
            switch (state2) {
                case UNCHECKED:
                case MIDDLE:
                    this.checkBox.setChecked(false);
                    return;
                case CHECKED:
                    this.checkBox.setChecked(true);
                    return;
                default:
                    return;
            }
        }
    }

    public CheckState getState() {
        return this.state;
    }

    @Override
    public void onClick(View v) {
        // UNCHECKED and MIDDLE both go to CHECKED, and CHECKED goes to UNCHECKED; the listener
        // then receives the new state.
        if (this.state == CheckState.UNCHECKED) {
            applyState(CheckState.CHECKED, false);
        } else if (this.state == CheckState.CHECKED) {
            applyState(CheckState.UNCHECKED, false);
        } else {
            applyState(CheckState.CHECKED, false);
        }
        OnStateChangeListener onStateChangeListener = this.listener;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChanged(this, this.state);
        }
    }

    public void setCheckEnable(boolean enable) {
        // A disabled frame no longer delivers clicks, so tapping cannot change the state; the
        // inner box's enabled flag follows it.
        setEnabled(enable);
        CheckBox checkBox2 = this.checkBox;
        if (checkBox2 != null) {
            checkBox2.setEnabled(enable);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener2) {
        this.listener = listener2;
    }

    public void setState(CheckState state2) {
        applyState(state2, false);
    }
}
