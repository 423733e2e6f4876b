/*
 * Adapts an ArrayMap to MapCollections by forwarding each size, lookup, write, removal and clear
 * request straight to the wrapped map, so views built on it read and change that map directly.
 */
package app.util.collections;

import java.util.Map;

class MapCollectionsView extends MapCollections {
    final ArrayMap map;

    MapCollectionsView(ArrayMap map) {
        this.map = map;
    }

    @Override
    protected int colGetSize() {
        return this.map.size;
    }

    @Override
    protected Object colGetEntry(int index, int offset) {
        // Each entry spans two adjacent array slots, so index 2 with offset 1 reads slot 5.
        return this.map.array[(index << 1) + offset];
    }

    @Override
    protected int colIndexOfKey(Object key) {
        // Null keys go to indexOfNull because hashCode cannot be called on null.
        return key == null ? this.map.indexOfNull() : this.map.indexOf(key, key.hashCode());
    }

    @Override
    protected int colIndexOfValue(Object value) {
        return this.map.indexOfValue(value);
    }

    @Override
    protected Map colGetMap() {
        return this.map;
    }

    @Override
    protected void colPut(Object key, Object value) {
        this.map.put(key, value);
    }

    @Override
    protected Object colSetValue(int index, Object value) {
        return this.map.setValueAt(index, value);
    }

    @Override
    protected void colRemoveAt(int index) {
        this.map.removeAt(index);
    }

    @Override
    protected void colClear() {
        this.map.clear();
    }
}
