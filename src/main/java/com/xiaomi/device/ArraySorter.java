package com.xiaomi.device;

import java.util.Comparator;

/**
 * Heap view over the first size slots of an Object array ordered by a Comparator, sorted in place:
 * the array twin of ComparatorListHeapSource.
 */
class ArraySorter implements HeapSort.HeapSource {
        private final Object[] array;
        private final Comparator comparator;
        private int size;

        public ArraySorter(Object[] array, int size, Comparator comparator) {
            this.array = array;
            this.size = size;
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
            return this.comparator.compare(this.array[i], this.array[j]);
        }

        @Override
        public void swap(int i, int j) {
            Object x = this.array[i];
            this.array[i] = this.array[j];
            this.array[j] = x;
        }
}
