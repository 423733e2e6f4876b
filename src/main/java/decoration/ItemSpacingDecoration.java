/*
 * Adds equal left and right insets to every item; top and bottom stay zero.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Side margins of the given size on every row of a list. */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // RecyclerView clears outRect before each call, so the sides left untouched stay 0; a
        // spacing of 16 gives 16 px on each side.
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
