/*
 * Lets ComparatorListHeapSource work on a plain array by wrapping its first size slots as a list.
 */
package com.xiaomi.device;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Heap view over the first size slots of an Object array ordered by a Comparator, sorted in place:
 * ComparatorListHeapSource over a write-through list view of those slots.
 */
class ArraySorter extends ComparatorListHeapSource {

        /**
         * The list is backed by array: writes change it, adds throw, and a size over array.length
         * throws.
         */
        public ArraySorter(Object[] array, int size, Comparator comparator) {
            super(Arrays.asList(array).subList(0, size), comparator);
        }
}
