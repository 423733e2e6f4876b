/*
 * Provides the java.util Set and Collection views of a map whose entries are stored as indexed
 * rows, where column 0 of a row is the key and column 1 is the value. A subclass supplies the
 * storage through the abstract hooks getSize, getElement, indexOfKey, indexOfValue, put, removeAt,
 * setValueAt, clearMap and getMap. The key set, values collection and entry set read and write
 * through those hooks instead of holding copies. Each view is built on first request and then
 * cached, and the iterators walk rows by index, adjusting their position when they remove the
 * current row. Static helpers provide bulk key operations and Set equality.
 */
package com.xiaomi.util.helper.text;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

abstract class MapCollections {

    /**
     * Stops at the first key missing from the map, and an empty collection gives true.
     */
    public static boolean containsAllKeys(Map map, Collection collection) {
        for (Object obj : collection) {
            if (!map.containsKey(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes through the key-set iterator so each removal reaches the map, then reports true only
     * if the size changed.
     */
    public static boolean retainKeys(Map map, Collection collection) {
        int size = map.size();
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            if (!collection.contains(it.next())) {
                it.remove();
            }
        }
        return size != map.size();
    }

    /**
     * Removing an absent or already removed key leaves the size alone, so the result is true only
     * if something left the map. For {a, b} and [a, a, c], it drops a and returns true.
     */
    public static boolean removeKeys(Map map, Collection collection) {
        int size = map.size();
        for (Object obj : collection) {
            map.remove(obj);
        }
        return size != map.size();
    }

    /**
     * Views cached by getEntrySet, getKeySet and getValues. Each starts null and is created once,
     * so repeated calls return the same object.
     */
    EntrySetView entrySet;
    KeySetView keySet;
    ValuesCollection values;

    /**
     * Iterates one column by row index, with 0 for keys and 1 for values. The size is read at
     * construction and afterwards changes only through this iterator's own remove.
     */
    final class ColumnIterator implements Iterator {
        boolean canRemove = false;
        final int column;
        int cursor;
        int size;

        ColumnIterator(int i) {
            this.column = i;
            this.size = MapCollections.this.getSize();
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.cursor < this.size;
        }

        @Override // java.util.Iterator
        public Object next() {
            // There is no bounds check here, so hasNext must guard the call, and canRemove allows
            // exactly one remove after each next.
            Object element = MapCollections.this.getElement(this.cursor, this.column);
            this.cursor++;
            this.canRemove = true;
            return element;
        }

        @Override // java.util.Iterator
        public void remove() {
            // remove needs a preceding next, and two removes in a row throw because the flag is
            // cleared below.
            if (!this.canRemove) {
                throw new IllegalStateException();
            }
            // Moves the cursor back onto the removed row so the next call reads that index again.
            // With size 3 and cursor 2, removing calls removeAt(1) and leaves cursor 1 and size 2,
            // so hasNext stays true.
            int i = this.cursor - 1;
            this.cursor = i;
            this.size--;
            this.canRemove = false;
            MapCollections.this.removeAt(i);
        }
    }

    /**
     * Entry-set view: lookups and hashing read rows directly, and iteration yields a
     * MapEntryIterator. add (through addEntry), remove, removeAll, retainAll and both toArray
     * forms throw UnsupportedOperationException.
     */
    final class EntrySetView implements Set {
        @Override // java.util.Set
        public boolean add(Object obj) {
            return addEntry((Map.Entry) obj);
        }

        /**
         * Unlike add, bulk insertion works through put. The result compares sizes, so replacing
         * the value of an existing key returns false even though the map changed.
         */
        @Override // java.util.Set
        public boolean addAll(Collection collection) {
            int size = MapCollections.this.getSize();
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                MapCollections.this.put(entry.getKey(), entry.getValue());
            }
            return size != MapCollections.this.getSize();
        }

        @Override // java.util.Set, java.util.Collection
        public void clear() {
            MapCollections.this.clearMap();
        }

        @Override // java.util.Set, java.util.Collection
        public boolean contains(Object obj) {
            if (!(obj instanceof Map.Entry)) {
                return false;
            }
            // An entry matches only when its key is present and the stored value equals its value
            // under ObjectUtils.equal, so null values compare correctly.
            Map.Entry entry = (Map.Entry) obj;
            int indexOfKey = MapCollections.this.indexOfKey(entry.getKey());
            if (indexOfKey >= 0) {
                return ObjectUtils.equal(MapCollections.this.getElement(indexOfKey, 1), entry.getValue());
            }
            return false;
        }

        @Override // java.util.Set, java.util.Collection
        public boolean containsAll(Collection collection) {
            for (Object obj : collection) {
                if (!contains(obj)) {
                    return false;
                }
            }
            return true;
        }

        public boolean addEntry(Map.Entry entry) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Set
        public boolean equals(Object obj) {
            return MapCollections.setEquals(this, obj);
        }

        /**
         * Sums key-hash XOR value-hash over all rows, with null counting as 0, which is the
         * Map.Entry hash rule summed as Set requires. Walking backwards does not change the sum.
         */
        @Override // java.util.Set
        public int hashCode() {
            int i = 0;
            for (int size = MapCollections.this.getSize() - 1; size >= 0; size--) {
                Object element = MapCollections.this.getElement(size, 0);
                Object element2 = MapCollections.this.getElement(size, 1);
                i += (element == null ? 0 : element.hashCode()) ^ (element2 == null ? 0 : element2.hashCode());
            }
            return i;
        }

        @Override // java.util.Set, java.util.Collection
        public boolean isEmpty() {
            return MapCollections.this.getSize() == 0;
        }

        @Override // java.util.Set, java.util.Collection, java.lang.Iterable
        public Iterator iterator() {
            return MapCollections.this.new MapEntryIterator();
        }

        @Override // java.util.Set, java.util.Collection
        public boolean remove(Object obj) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Set, java.util.Collection
        public boolean removeAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Set, java.util.Collection
        public boolean retainAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Set, java.util.Collection
        public int size() {
            return MapCollections.this.getSize();
        }

        @Override // java.util.Set, java.util.Collection
        public Object[] toArray() {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Set, java.util.Collection
        public Object[] toArray(Object[] objArr) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Key view: membership and single removals use indexOfKey and removeAt, while containsAll,
     * removeAll and retainAll go through the map from getMap. add and addAll throw.
     */
    final class KeySetView implements Set {
        @Override // java.util.Set
        public boolean add(Object obj) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Set
        public boolean addAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Set, java.util.Collection
        public void clear() {
            MapCollections.this.clearMap();
        }

        @Override // java.util.Set, java.util.Collection
        public boolean contains(Object obj) {
            return MapCollections.this.indexOfKey(obj) >= 0;
        }

        @Override // java.util.Set, java.util.Collection
        public boolean containsAll(Collection collection) {
            return MapCollections.containsAllKeys(MapCollections.this.getMap(), collection);
        }

        @Override // java.util.Set
        public boolean equals(Object obj) {
            return MapCollections.setEquals(this, obj);
        }

        @Override // java.util.Set
        public int hashCode() {
            // Sums key hashes with null counting as 0, matching the Set hash rule.
            int i = 0;
            for (int size = MapCollections.this.getSize() - 1; size >= 0; size--) {
                Object element = MapCollections.this.getElement(size, 0);
                i += element == null ? 0 : element.hashCode();
            }
            return i;
        }

        @Override // java.util.Set, java.util.Collection
        public boolean isEmpty() {
            return MapCollections.this.getSize() == 0;
        }

        @Override // java.util.Set, java.util.Collection, java.lang.Iterable
        public Iterator iterator() {
            return MapCollections.this.new ColumnIterator(0);
        }

        @Override // java.util.Set, java.util.Collection
        public boolean remove(Object obj) {
            int indexOfKey = MapCollections.this.indexOfKey(obj);
            if (indexOfKey >= 0) {
                MapCollections.this.removeAt(indexOfKey);
                return true;
            }
            return false;
        }

        @Override // java.util.Set, java.util.Collection
        public boolean removeAll(Collection collection) {
            return MapCollections.removeKeys(MapCollections.this.getMap(), collection);
        }

        @Override // java.util.Set, java.util.Collection
        public boolean retainAll(Collection collection) {
            return MapCollections.retainKeys(MapCollections.this.getMap(), collection);
        }

        @Override // java.util.Set, java.util.Collection
        public int size() {
            return MapCollections.this.getSize();
        }

        @Override // java.util.Set, java.util.Collection
        public Object[] toArray() {
            return MapCollections.this.toArrayColumn(0);
        }

        @Override // java.util.Set, java.util.Collection
        public Object[] toArray(Object[] objArr) {
            return MapCollections.this.copyToArray(objArr, 0);
        }
    }

    /**
     * Serves as both the iterator and the single Map.Entry it returns, so every next hands back
     * the same object pointing at the new row. An entry kept after advancing reads the later row.
     */
    final class MapEntryIterator implements Iterator, Map.Entry {
        boolean canRemove = false;
        int end;
        int index;

        /**
         * end is the last row index and index starts before row 0. For 2 rows, end is 1, the first
         * next moves index to 0 and the second to 1, after which hasNext is false.
         */
        MapEntryIterator() {
            this.end = MapCollections.this.getSize() - 1;
            this.index = -1;
        }

        public Map.Entry advance() {
            this.index++;
            this.canRemove = true;
            return this;
        }

        @Override // java.util.Map.Entry
        public final boolean equals(Object obj) {
            // canRemove also marks a valid position: before the first next, or right after remove,
            // the entry accessors throw IllegalStateException.
            if (this.canRemove) {
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    return ObjectUtils.equal(entry.getKey(), MapCollections.this.getElement(this.index, 0)) && ObjectUtils.equal(entry.getValue(), MapCollections.this.getElement(this.index, 1));
                }
                return false;
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override // java.util.Map.Entry
        public Object getKey() {
            if (this.canRemove) {
                return MapCollections.this.getElement(this.index, 0);
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override // java.util.Map.Entry
        public Object getValue() {
            if (this.canRemove) {
                return MapCollections.this.getElement(this.index, 1);
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.index < this.end;
        }

        @Override // java.util.Map.Entry
        public final int hashCode() {
            if (this.canRemove) {
                Object element = MapCollections.this.getElement(this.index, 0);
                Object element2 = MapCollections.this.getElement(this.index, 1);
                return (element == null ? 0 : element.hashCode()) ^ (element2 == null ? 0 : element2.hashCode());
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override // java.util.Iterator
        public Object next() {
            return advance();
        }

        @Override // java.util.Iterator
        public void remove() {
            if (this.canRemove) {
                // Steps index back one and shortens end by one so the row now at the removed index
                // is visited next. It clears canRemove so the entry accessors throw until the next
                // advance.
                int i = this.index;
                this.index = i - 1;
                this.end--;
                this.canRemove = false;
                MapCollections.this.removeAt(i);
                return;
            }
            throw new IllegalStateException();
        }

        @Override // java.util.Map.Entry
        public Object setValue(Object obj) {
            if (this.canRemove) {
                // Writes through to the storage and returns whatever setValueAt returns.
                return MapCollections.this.setValueAt(this.index, obj);
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override // java.util.Map.Entry
        public final String toString() {
            // Calls getKey, so it also throws when no row is current.
            return getKey() + "=" + getValue();
        }
    }

    /**
     * Values view: contains and remove use indexOfValue, the bulk removals scan by index, and add
     * and addAll throw.
     */
    final class ValuesCollection implements Collection {
        @Override // java.util.Collection
        public boolean add(Object obj) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection
        public boolean addAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection
        public void clear() {
            MapCollections.this.clearMap();
        }

        @Override // java.util.Collection
        public boolean contains(Object obj) {
            return MapCollections.this.indexOfValue(obj) >= 0;
        }

        @Override // java.util.Collection
        public boolean containsAll(Collection collection) {
            for (Object obj : collection) {
                if (!contains(obj)) {
                    return false;
                }
            }
            return true;
        }

        @Override // java.util.Collection
        public boolean isEmpty() {
            return MapCollections.this.getSize() == 0;
        }

        @Override // java.util.Collection, java.lang.Iterable
        public Iterator iterator() {
            return MapCollections.this.new ColumnIterator(1);
        }

        @Override // java.util.Collection
        public boolean remove(Object obj) {
            // Removes only the one row that indexOfValue reports, even if the value occurs in
            // several rows.
            int indexOfValue = MapCollections.this.indexOfValue(obj);
            if (indexOfValue >= 0) {
                MapCollections.this.removeAt(indexOfValue);
                return true;
            }
            return false;
        }

        @Override // java.util.Collection
        public boolean removeAll(Collection collection) {
            int size = MapCollections.this.getSize();
            boolean z = false;
            // After a removal, i and the bound each drop by one, so the same index is read again.
            // For 3 rows where the first matches, the next check reads index 0 again against a
            // bound of 2.
            for (int i = 0; i < size; i++) {
                if (collection.contains(MapCollections.this.getElement(i, 1))) {
                    MapCollections.this.removeAt(i);
                    i--;
                    size--;
                    z = true;
                }
            }
            return z;
        }

        @Override // java.util.Collection
        public boolean retainAll(Collection collection) {
            int size = MapCollections.this.getSize();
            boolean z = false;
            // Uses the same index bookkeeping as removeAll, with the test inverted to drop rows
            // whose value is not in the collection.
            for (int i = 0; i < size; i++) {
                if (!collection.contains(MapCollections.this.getElement(i, 1))) {
                    MapCollections.this.removeAt(i);
                    i--;
                    size--;
                    z = true;
                }
            }
            return z;
        }

        @Override // java.util.Collection
        public int size() {
            return MapCollections.this.getSize();
        }

        @Override // java.util.Collection
        public Object[] toArray() {
            return MapCollections.this.toArrayColumn(1);
        }

        @Override // java.util.Collection
        public Object[] toArray(Object[] objArr) {
            return MapCollections.this.copyToArray(objArr, 1);
        }
    }

    /**
     * Fills the given array when it is large enough, and otherwise a new array of the same
     * component type and exact size. A longer array gets null just after the last element, so
     * length 5 with 3 rows sets slot 3 to null and leaves slot 4 untouched.
     */
    public Object[] copyToArray(Object[] objArr, int i) {
        int size = getSize();
        if (objArr.length < size) {
            objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), size);
        }
        for (int i2 = 0; i2 < size; i2++) {
            objArr[i2] = getElement(i2, i);
        }
        if (objArr.length > size) {
            objArr[size] = null;
        }
        return objArr;
    }

    /**
     * Returns the key (column 0) or the value (column 1) of the row at the given index, and every
     * view addresses rows this way.
     */
    protected abstract Object getElement(int i, int i2);

    protected abstract Map getMap();

    protected abstract int getSize();

    /**
     * Created on first call and reused afterwards, like getKeySet and getValues.
     */
    public Set getEntrySet() {
        if (this.entrySet == null) {
            this.entrySet = new EntrySetView();
        }
        return this.entrySet;
    }

    public Set getKeySet() {
        if (this.keySet == null) {
            this.keySet = new KeySetView();
        }
        return this.keySet;
    }

    public Collection getValues() {
        if (this.values == null) {
            this.values = new ValuesCollection();
        }
        return this.values;
    }

    /**
     * The views treat a negative result as not found.
     */
    protected abstract int indexOfKey(Object obj);

    protected abstract int indexOfValue(Object obj);

    protected abstract void clearMap();

    protected abstract void put(Object obj, Object obj2);

    protected abstract void removeAt(int i);

    /**
     * Compares by size and then containsAll, returning false instead of propagating
     * ClassCastException or NullPointerException from that check. A non-Set argument is never
     * equal.
     */
    public static boolean setEquals(Set set, Object obj) {
        if (set == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set set2 = (Set) obj;
            try {
                if (set.size() != set2.size()) {
                    return false;
                }
                return set.containsAll(set2);
            } catch (ClassCastException unused) {
                return false;
            } catch (NullPointerException unused2) {
                return false;
            }
        }
        return false;
    }

    protected abstract Object setValueAt(int i, Object obj);

    /**
     * Always allocates a new Object array sized to the current row count, so an empty map yields a
     * zero-length array.
     */
    public Object[] toArrayColumn(int i) {
        int size = getSize();
        Object[] objArr = new Object[size];
        for (int i2 = 0; i2 < size; i2++) {
            objArr[i2] = getElement(i2, i);
        }
        return objArr;
    }
}
