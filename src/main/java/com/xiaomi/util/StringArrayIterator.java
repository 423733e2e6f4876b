/*
 * Iterates a String array in order for a FileScanner.ArrayNameList, reading the array it was
 * given; removal is unsupported.
 */
package com.xiaomi.util;

import java.util.Iterator;

class StringArrayIterator implements Iterator {
    final FileScanner.ArrayNameList owner;
    private int index;
    final String[] items;

    StringArrayIterator(FileScanner.ArrayNameList owner, String[] items) {
        super();
        this.owner = owner;
        this.items = items;
        this.index = 0;
    }

    /**
     * Has no bounds check, so calling it past the end throws ArrayIndexOutOfBoundsException.
     */
    public String nextItem() {
        String itemAt = this.items[this.index];
        ++this.index;
        return itemAt;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.items.length ? true : false;
    }

    @Override
    public Object next() {
        return this.nextItem();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
