/*
 * Builds a frame with three tracked views and checks two visitors from VisitorProvider. The root
 * visitor reports the shared window root once. The child visitor visits children in rising Z
 * order.
 */
package visibility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import session.TrackedItem;
import tracker.ViewTracker;

@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    @Test
    public void rootsOfShownTrackedViewsOnceThenChildrenByZ() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout group = new FrameLayout(activity);
        View high = new View(activity);
        View low = new View(activity);
        View middle = new View(activity);
        // Z values: high 8, middle 2, while low and hidden keep the default 0.
        high.setZ(8f);
        middle.setZ(2f);
        group.addView(high);
        group.addView(low);
        group.addView(middle);
        activity.setContentView(group);
        View hidden = new View(activity);
        hidden.setVisibility(View.GONE);
        // hidden is added after setContentView and is GONE, yet the child visitor still reports
        // it.
        group.addView(hidden);

        TrackedItem a = new TrackedItem(low);
        TrackedItem b = new TrackedItem(middle);
        // c's view is never attached to a window, and only one root is reported, so it adds no
        // root of its own.
        TrackedItem c = new TrackedItem(new View(activity));
        ViewTracker.getInstance().add(a);
        ViewTracker.getInstance().add(b);
        ViewTracker.getInstance().add(c);
        try {
            VisitorProvider provider = new VisitorProvider();
            List<View> roots = new ArrayList<>();
            VisibilityVisitor root = provider.getRootVisitor();
            // Starting from a null view, the root visitor reports each distinct root of the
            // tracked views. Here a and b share one root.
            root.visit(null, root.getViewInfo(null), (v, next, info, alpha) -> roots.add(v), false, false);
            assertEquals(1, roots.size());
            assertEquals(group.getRootView(), roots.get(0));

            List<View> children = new ArrayList<>();
            // Children come back sorted by Z, and views with equal Z keep their insertion order:
            // low (0), hidden (0), middle (2), high (8).
            provider.getChildVisitor().visit(group, new JSONObject(),
                    (v, next, info, alpha) -> children.add(v), true, false);
            assertEquals(low, children.get(0));
            assertEquals(hidden, children.get(1));
            assertEquals(middle, children.get(2));
            assertEquals(high, children.get(3));
        } finally {
            ViewTracker.getInstance().remove(a);
            ViewTracker.getInstance().remove(b);
            ViewTracker.getInstance().remove(c);
        }
    }
}
