/*
 * Looks up the card's three views once, so later binding skips findViewById. An id missing from
 * the layout leaves its field null.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import com.miui.cleaner.go.R;
import com.miui.cleaner.widget.RoundProgressBar;

/** The views of a result-screen card: its hint, its size line and its ring. */
public class ItemViewHolder {
    public TextView hintView;
    public TextView sizeView;
    public RoundProgressBar progressView;

    public ItemViewHolder(View view) {
        hintView = view.findViewById(R.id.hint);
        sizeView = view.findViewById(R.id.size);
        progressView = view.findViewById(R.id.progress);
    }
}
