/*
 * Walks a PathLists by position through entryAt, so directories come before files, and remove is
 * unsupported. hasNext rereads size on each call, so truncating the lists during iteration
 * shortens the walk.
 */
package com.valvitia.util;

import java.util.Iterator;

class PathListIterator implements Iterator {
    final DirListCache.PathLists lists;
    private int index = 0;

    PathListIterator(DirListCache.PathLists lists) {
        this.lists = lists;
    }

    @Override
    public boolean hasNext() {
        return index < lists.size();
    }

    @Override
    public Object next() {
        return nextPath();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }


    public String nextPath() {
        return lists.entryAt(index++);
    }


}
