/*
 * Holds a View through a WeakReference. getView returns null once the view has been garbage
 * collected, so callers must check for null.
 */
package session;

import android.view.View;

import java.lang.ref.WeakReference;

/** A view whose visibility is tracked; held weakly so tracking never keeps a screen alive. */
public class TrackedItem {
    private final WeakReference<View> view;

    public TrackedItem(View view) {
        this.view = new WeakReference<>(view);
    }

    public View getView() {
        return view.get();
    }
}
