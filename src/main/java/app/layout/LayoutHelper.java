/*
 * Abstracts the calls made on a list's layout: first visible position, orientation and its view.
 */
package app.layout;

import android.view.View;

/** The layout manager side of a scrolling list, as ScrollPositionListener reads it. */
public interface LayoutHelper {

    int firstVisibleItemPosition();

    /** 0 horizontal, 1 vertical (as RecyclerView's orientations). */
    int getOrientation();

    View getView();
}
