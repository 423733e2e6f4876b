/*
 * Walks a FileListCache.NameList by index through get, so directory names come before file names.
 * remove is unsupported and throws UnsupportedOperationException.
 */
package com.xiaomi.util;

import java.util.Iterator;

class NameListIterator implements Iterator {
    private int index;
    final FileListCache.NameList list;

    NameListIterator(FileListCache.NameList nameList) {
        this.list = nameList;
        this.index = 0;
    }

    public String nextName() {
        return this.list.get(this.index++);
    }

    @Override
    public boolean hasNext() {
        return this.index < this.list.size();
    }

    @Override
    public Object next() {
        return this.nextName();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
