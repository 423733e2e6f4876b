/*
 * Tracks a fixed-length row of boolean flags that reset(size) clears to false; setFlag marks
 * single slots and countUnset reports how many are still false. Bad input never throws: an
 * out-of-range getFlag reads as true, and an out-of-range setFlag returns false.
 */
package ads.nativead;

import java.util.Vector;

/**
 * 状态标志辅助
 */
class LoadFlags {
    private final Vector<Boolean> flags = new Vector<>();
    private int size = 0;

    /**
     * 获取未被置位的个数
     */
    int countUnset() {
        int count = 0;

        try {
            // If the vector length no longer matches the size given to reset, the count is
            // reported as 0 instead of a partial count.
            if (flags.size() != size) {
                return 0;
            }

            for (boolean flag : flags) {
                if (flag == false) {
                    ++count;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return count;
    }

    boolean getFlag(int index) {
        try {
            if (index >= 0 && index < flags.size()) {
                return flags.get(index);
            }
        } catch (Exception e) {
            // ignore
        }

        // Out-of-range indexes read as set, so callers treat unknown slots as done.
        return true;
    }

    boolean setFlag(int index, boolean flag) {
        try {
            if (index >= 0 && index < flags.size()) {
                flags.set(index, flag);
                return true;
            }
        } catch (Exception e) {
            // ignore
        }

        // False tells the caller that nothing was written.
        return false;
    }

    void reset(int size) {
        try {
            this.size = size;
            flags.clear();

            for (int i = 0; i < this.size; ++i) {
                flags.add(false);
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
