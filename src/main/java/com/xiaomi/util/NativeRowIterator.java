/*
 * Walks a NativeResultSet by position for a FileScanner.CursorNameList, comparing the index
 * against the set's a() and fetching each string with a(int).
 */
package com.xiaomi.util;

import java.util.Iterator;

class NativeRowIterator implements Iterator {
    final NativeResultSet source;
    final FileScanner.CursorNameList owner;
    private int index;

    NativeRowIterator(FileScanner.CursorNameList owner, NativeResultSet source) {
        this.owner = owner;
        this.source = source;
        this.index = 0;
    }

    /**
     * Reads, then advances, so successive calls visit positions 0, 1, 2 and so on; it does not
     * check hasNext first.
     */
    public String nextValue() {
        String _value = this.source.a(this.index);
        ++this.index;
        return _value;
    }

    @Override
    public boolean hasNext() {
        boolean has = false;
        int size;

        // The bound is fetched again on each call rather than cached.
        size = this.source.a();
        if (index < size) {
            has = true;
        }

        return has;
    }

    @Override
    public Object next() {
        return this.nextValue();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
