/*
 * Lets HeapSort work on a List ordered by a caller's Comparator, reading and writing elements in
 * place through get and set.
 */
package com.xiaomi.device;

import java.util.Comparator;
import java.util.List;

class ComparatorListHeapSource implements HeapSort.HeapSource {
        private final List list;
        private final Comparator comparator;
        private int size = 0;

        public ComparatorListHeapSource(List list, Comparator comparator) {
            this.list = list;
            // The size is captured once here, so the list must not grow or shrink while a sort
            // runs; decrementSize only moves this bound and never removes elements.
            this.size = list.size();
            this.comparator = comparator;
        }

        @Override
        public int size() {
            return this.size;
        }

        @Override
        public int decrementSize() {
            int i = this.size - 1;
            this.size = i;
            return i;
        }

        @Override
        public int compare(int i, int j) {
            return this.comparator.compare(this.list.get(i), this.list.get(j));
        }

        @Override
        public void swap(int i, int j) {
            Object x = this.list.get(i);
            this.list.set(i, this.list.get(j));
            this.list.set(j, x);
        }
    }
