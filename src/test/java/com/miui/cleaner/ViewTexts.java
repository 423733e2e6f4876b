/*
 * Helpers the screen tests use to read and size view trees. texts walks the tree depth first,
 * parent before children, adding into one shared list. layout gives the tree the fixed size the
 * tests read it at.
 */
package com.miui.cleaner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts of a view tree, and the phone-sized layout the screen tests read them after. */
public class ViewTexts {

    /** The text views' texts in tree order; with shownOnly, only those of text views that are shown. */
    public static List<String> texts(View view, boolean shownOnly) {
        return texts(view, shownOnly, new ArrayList<>());
    }

    private static List<String> texts(View view, boolean shownOnly, List<String> out) {
        // With shownOnly false, every text view counts, hidden or not; a view's own text is added
        // before its children are visited, so order follows the tree.
        if (view instanceof TextView && (!shownOnly || view.isShown())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shownOnly, out);
            }
        }
        return out;
    }

    /** Measures and lays the view out on a 720 x 1280 screen. */
    public static void layout(View view) {
        // EXACTLY specs force the root to 720 x 1280 whatever its layout params ask. Measure must
        // come before layout so the children have measured sizes to place.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }
}
