/*
 * An immutable pair of list position and offset, kept as a KeyedStateMap.StoredValue.
 */
package app.di;

/** The first visible item of a list and its pixel offset from the padding edge. */
public class ScrollPosition implements KeyedStateMap.StoredValue {
    public final int position;
    public final int offset;

    public ScrollPosition(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }
}
