/*
 * A single shared list of TrackedItem entries, guarded by the instance lock. getItems returns a
 * read-only snapshot, so callers can iterate it without the lock while other threads keep adding
 * and removing.
 */
package tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import session.TrackedItem;

/** The process-wide list of tracked views, whose window roots RootViewVisitor walks. */
public final class ViewTracker {
    private static final ViewTracker INSTANCE = new ViewTracker();

    private final List<TrackedItem> items = new ArrayList<>();

    private ViewTracker() {
    }

    public static ViewTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void add(TrackedItem item) {
        // Duplicates are kept. Because TrackedItem does not override equals, remove drops only the
        // first entry that is the same object.
        items.add(item);
    }

    public synchronized void remove(TrackedItem item) {
        items.remove(item);
    }

    public synchronized Collection<TrackedItem> getItems() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }
}
