/*
 * Contract for walking a view tree: visit feeds views to a ViewCallback, which receives the
 * visitor to use for going deeper, and getViewInfo turns a view into JSON.
 */
package visibility;

import android.view.View;

import org.json.JSONObject;

public interface VisibilityVisitor {
    interface ViewCallback {
        void visitView(
                View view,
                VisibilityVisitor visitor,
                JSONObject parentInfo,
                boolean ignoreParentAlphaValue
        );
    }

    void visit(
            View rootView,
            JSONObject parentInfo,
            ViewCallback callback,
            boolean checkZIndex,
            boolean ignoreParentAlphaValue
    );

    JSONObject getViewInfo(View view);
}
