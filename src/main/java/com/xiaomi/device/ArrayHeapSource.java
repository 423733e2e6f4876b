/*
 * Adapts a Comparable array to HeapSort's heap operations using natural ordering; only the first
 * size slots take part, and decrementSize lowers that bound so items already moved past it stay
 * put while the rest is re-heaped.
 */
package com.xiaomi.device;

class ArrayHeapSource implements HeapSort.HeapSource {
        private final Comparable[] array;
        private int size;

        public ArrayHeapSource(Comparable[] array, int size) {
            this.array = array;
            this.size = size;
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
            return this.array[i].compareTo(this.array[j]);
        }

        @Override
        public void swap(int i, int j) {
            Comparable x = this.array[i];
            this.array[i] = this.array[j];
            this.array[j] = x;
        }

}
