/*
 * Heap adapter over a List of Comparable elements that orders by natural order and swaps in place
 * through get and set; an element that is not Comparable fails the cast with ClassCastException.
 */
package com.xiaomi.device;

import java.util.List;

class ListHeapSource implements HeapSort.HeapSource {
        private final List list;
        private int size = 0;

        public ListHeapSource(List list) {
            this.list = list;
            // The bound is captured once, and decrementSize lowers it without touching the list.
            this.size = list.size();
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
            return ((Comparable) this.list.get(i)).compareTo(this.list.get(j));
        }

        @Override
        public void swap(int i, int j) {
            Comparable x = (Comparable) this.list.get(i);
            this.list.set(i, this.list.get(j));
            this.list.set(j, x);
        }
    }
