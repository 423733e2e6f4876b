/*
 * A tree group that also carries its CategoryType, the string resource for its header and an int
 * sort order, and that can sort its children by size.
 */
package app.clean.tree;

import java.util.Collections;
import java.util.Comparator;

import app.clean.model.ScanItem;
import app.resources.CategoryType;

public class SizedCategory extends GroupItem {
    private int headerRes;
    private int sortOrder = 0;
    private CategoryType type;

    public SizedCategory(CategoryType type, int headerRes) {
        this.type = type;
        this.headerRes = headerRes;
    }

    public int getHeaderRes() {
        return this.headerRes;
    }

    public CategoryType getType() {
        return this.type;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void sortChildren() {
        Collections.sort(this.children, new Comparator<ScanItem>() {
            @Override
            public int compare(ScanItem lhs, ScanItem rhs) {
                // Smaller items come first: sizes 10 and 40 compare as -30, which gives -1, so the
                // 10-byte item is placed before the 40-byte one.
                long rlt = lhs.getSize() - rhs.getSize();
                if (rlt < 0) {
                    return -1;
                }
                if (rlt == 0) {
                    return 0;
                }
                return 1;
            }
        });
    }
}
