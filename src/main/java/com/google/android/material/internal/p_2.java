/*
 * An ImageButton that remembers the last visibility set through setVisibility, separately from
 * changes made with userSet false.
 */
package com.google.android.material.internal;

import android.annotation.SuppressLint;
import android.widget.ImageButton;

import androidx.annotation.RestrictTo;

@SuppressLint("AppCompatCustomView")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class p_2 extends ImageButton {
    private int b;

    /**
     * Always applies the visibility; only userSet true updates the remembered value.
     */
    public final void b(int visibility, boolean userSet) {
        super.setVisibility(visibility);
        if (userSet) {
            this.b = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return this.b;
    }

    @Override
    public void setVisibility(int visibility) {
        b(visibility, true);
    }

    protected p_2() {
        super(null);
    }
}
