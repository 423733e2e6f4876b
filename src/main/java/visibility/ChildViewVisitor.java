/*
 * Walks the direct children of a view group for visibility checks. Each child goes to a callback
 * together with this visitor, so the callback can descend further with it. Children are visited
 * either in child-index order or, when z-order is requested, grouped by elevation from lowest to
 * highest. getViewInfo describes a view by its on-screen position and size, falling back to zeros
 * for null.
 */
package visibility;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import util.ViewJson;

public class ChildViewVisitor implements VisibilityVisitor {
    /**
     * Reused buffer for getLocationOnScreen. Each getViewInfo call overwrites it before reading
     * it.
     */
    private final int[] location = new int[2];
    
    // visits children grouped by z, lowest z first
    @TargetApi(21)
    private void visitSortedChildren(
            ViewGroup parentView,
            JSONObject parentInfo,
            ViewCallback callback,
            boolean ignoreParentAlphaValue
    ) {
        // Views with equal getZ share one list, in child-index order. Float keys make -0f and 0f
        // separate groups, and -0f sorts first.
        HashMap<Float, ArrayList<View>> arrayMap = new HashMap<>();
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View view = parentView.getChildAt(i);
            float z = view.getZ();
            ArrayList<View> views = arrayMap.get(z);
            if (views == null) {
                views = new ArrayList<>();
                arrayMap.put(z, views);
            }

            views.add(view);
        }

        ArrayList<Float> keys = new ArrayList<>(arrayMap.keySet());
        // Example: children A (z 2), B (z 0) and C (z 2) give keys sorted to [0, 2], so the visit
        // order is B, A, C, with A kept before C as in the child list.
        Collections.sort(keys);
        for (float key : keys) {
            ArrayList<View> views = arrayMap.get(key);
            for (View view : views) {
                callback.visitView(view, this, parentInfo, ignoreParentAlphaValue);
            }
        }
    }

    private void visitChildren(
            ViewGroup parentView,
            JSONObject parentInfo,
            ViewCallback callback,
            boolean ignoreParentAlphaValue
    ) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View view = parentView.getChildAt(i);
            callback.visitView(view, this, parentInfo, ignoreParentAlphaValue);
        }
    }

    @Override
    public void visit(
            View rootView,
            JSONObject parentInfo,
            ViewCallback callback,
            boolean checkZIndex,
            boolean ignoreParentAlphaValue
    ) {
        // A view that is not a ViewGroup has no children, so nothing is visited for it.
        if (!(rootView instanceof ViewGroup)) {
            return;
        }

        ViewGroup parentView = (ViewGroup) rootView;
        if (checkZIndex) {
            visitSortedChildren(parentView, parentInfo, callback, ignoreParentAlphaValue);
        } else {
            visitChildren(parentView, parentInfo, callback, ignoreParentAlphaValue);
        }
    }

    @Override
    public JSONObject getViewInfo(View view) {
        if (view == null) {
            return ViewJson.create(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);
        return ViewJson.create(location[0], location[1], width, height);
    }
}
