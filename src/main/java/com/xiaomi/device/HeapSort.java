/*
 * Partially sorts lists and arrays with a max-heap so that the k largest elements end up at the
 * tail in ascending order. Each public entry point rejects null or empty input and non-positive k,
 * and handles one or two elements directly. Larger inputs are wrapped in a HeapSource adapter,
 * which selectTop heapifies with buildHeap and then drains with extractTop. All heap steps go
 * through the adapter's size, compare and swap, so the same code serves arrays, lists and
 * comparators.
 */
package com.xiaomi.device;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeapSort {

   private HeapSort()
    {
    }

    /**
     * Index-based view that the heap code sorts; size is the live heap bound, and decrementSize
     * lowers it and returns the new value.
     */
    interface HeapSource {
        int size();

        int decrementSize();

        int compare(int indexA, int indexB);

        void swap(int indexA, int indexB);
    }

    public static boolean partialSort(List list, int k) {
        if (list == null || list.isEmpty() || k <= 0) {
            return false;
        }
        int size = list.size();
        // Default is listed before case 2, but the switch still routes size 2 to the plain sort,
        // so only lists of three or more reach selectTop.
        switch (size) {
            case 1:
                return true;
            default:
                return selectTop(new ListHeapSource(list), k);
            case 2:
                Collections.sort(list);
                return true;
        }
    }

    private static final int leftChild(int i) {
        return i * 2 + 1;
    }

    /**
     * For index 4 this gives 1, and for index 2 it gives 0, matching children at 2i+1 and 2i+2
     * within slots 0 to size-1.
     */
    private static final int parent(int i) {
        return (i - 1) >> 1;
    }

    private static final int rightChild(int i) {
        return i * 2 + 2;
    }

    // Moves the heap top to the end of the heap and shrinks it, k times at most.
    private static boolean extractTop(HeapSource list, int k) {
        boolean success;
        while (true) {
            // Trace with five items and k = 2: the max swaps into slot 4 and k drops to 1; the
            // bound drops to 4 and siftDown restores the top; the next max then goes to slot 3 and
            // k reaches 0.
            list.swap(0, list.size() - 1);
            k--;
            if (k <= 0) {
                return true;
            }
            if (list.decrementSize() <= 0) {
                return true;
            }
            success = siftDown(list, 0);
            if (!success) {
                break;
            }
        }
        return success;
    }

    private static boolean selectTop(HeapSource list, int k) {
        if (list != null && list.size() >= 3 && k != 0) {
            boolean success = buildHeap(list);
            if (!success) {
                return success;
            }
            return extractTop(list, k);
        }
        return false;
    }

    private static boolean siftDown(HeapSource list, int i) {
        // The bound is read on each call, so after decrementSize the slots past it are left out;
        // the larger child is swapped up until neither child beats the current item.
        int n = list.size();
        while (true) {
            int l = leftChild(i);
            int r = rightChild(i);
            int j = i;
            if (l < n) {
                if (list.compare(j, l) < 0) {
                    j = l;
                }
            }
            if (r < n) {
                if (list.compare(j, r) < 0) {
                    j = r;
                }
            }
            if (j != i) {
                list.swap(j, i);
                i = j;
            } else {
                return true;
            }
        }
    }

    public static boolean partialSortBy(List list, Comparator comp, int k) {
        if (list == null || list.isEmpty() || comp == null || k <= 0) {
            return false;
        }
        int size = list.size();
        switch (size) {
            case 1:
                return true;
            default:
                return  selectTop(new ComparatorListHeapSource(list, comp), k);
            case 2:
                Collections.sort(list, comp);
                return true;
        }
    }

    public static boolean partialSortArray(Comparable[] array, int k) {
        return partialSortArrayLimit(array, array.length, k);
    }

    public static boolean partialSortArrayLimit(Comparable[] array, int size, int k) {
        if (array == null || size <= 0 || k <= 0) {
            return false;
        }
        switch (size) {
            case 1:
                return true;
            default:
                return selectTop(new ArrayHeapSource(array, size), k);
            case 2:
                Arrays.sort(array, 0, size);
                return true;
        }
    }

    public static boolean partialSortObjects(Object[] objects, int k, Comparator comp) {
        return partialSortObjectsLimit(objects, objects.length, k, comp);
    }

    public static boolean partialSortObjectsLimit(Object[] objects, int size, int k, Comparator comp) {
        if (objects == null || size <= 0 || comp == null || k <= 0) {
            return false;
        }
        switch (size) {
            case 1:
                return true;
            default:
                return  selectTop(new ArraySorter(objects, size, comp), k);
            case 2:
                Arrays.sort(objects, 0, size, comp);
                return true;
        }
    }

    private static boolean buildHeap(HeapSource list) {
        // Starts at the parent of the last index and sifts each internal node down to the root;
        // for size 6 that is indices 2, 1, then 0.
        int n = list.size() - 1;
        int i = parent(n);
        while (i >= 0) {
            boolean success = siftDown(list, i);
            if (!success) {
                return success;
            }
            i--;
        }
        return true;
    }
}
