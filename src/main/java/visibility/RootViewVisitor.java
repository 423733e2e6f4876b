/*
 * Starts a visibility walk at the window level. It ignores the view it is given and collects the
 * distinct root views of all shown tracked items from ViewTracker. It passes each root to the
 * callback with the delegate visitor, so going below the roots is left to the delegate. Roots are
 * ordered by ascending z. getViewInfo returns a zero rectangle stamped with the current time,
 * whatever the view.
 */
package visibility;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import session.TrackedItem;

import org.json.JSONObject;

import tracker.ViewTracker;

import util.Clock;
import util.ViewJson;
import util.ViewUtils;

public class RootViewVisitor implements VisibilityVisitor {
    private final VisibilityVisitor delegate;
    
    public RootViewVisitor(VisibilityVisitor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void visit(
            View rootView,
            JSONObject parentInfo,
            ViewCallback callback,
            boolean checkZIndex,
            boolean ignoreParentAlphaValue
    ) {
        // rootView and checkZIndex are not read here; the roots are z-ordered by collectRootViews
        // in every case.
        ArrayList<View> rootViews = collectRootViews();
        for (View child : rootViews) {
            callback.visitView(child, delegate, parentInfo, ignoreParentAlphaValue);
        }
    }

    @Override
    public JSONObject getViewInfo(View view) {
        JSONObject info = ViewJson.create(0, 0, 0, 0);
        ViewJson.putTimestamp(info, Clock.now());
        return info;
    }

    @NonNull
    ArrayList<View> collectRootViews() {
        ArrayList<View> rootViews = new ArrayList<>();
        ViewTracker tracker = ViewTracker.getInstance();
        if (tracker != null) {
            Collection<TrackedItem> values = tracker.getItems();
            // Sized at twice the item count plus three, so the identity map has room for a
            // distinct root per item.
            int initialCapacity = values.size() * 2 + 3;
            IdentityHashMap<View, View> done = new IdentityHashMap<>(initialCapacity);
            for (TrackedItem item : values) {
                View view = item.getView();
                if (view != null && ViewUtils.isShown(view)) {
                    View rootView = view.getRootView();
                    if (rootView != null && !done.containsKey(rootView)) {
                        done.put(rootView, rootView);
                        float z = ViewUtils.getZ(rootView);
                        // insert so that the list stays ordered by ascending z
                        int size = rootViews.size();
                        int index = size;
                        // Steps back past roots with higher z, so roots with equal z keep their
                        // discovery order. Example: z values [0, 2] plus a new root at 1 stop at
                        // index 1, giving [0, 1, 2], while another root at 2 goes to the end.
                        while (index > 0 && ViewUtils.getZ(rootViews.get(index - 1)) > z) {
                            index--;
                        }
                        rootViews.add(index, rootView);
                    }
                }
            }
        }

        return rootViews;
    }
}
