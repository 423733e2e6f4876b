/*
 * Top of the clean-up tree, with one category node for each requested CategoryType, built by
 * createWithTypes. addItem routes scan results into these categories and removeItem takes them out
 * again. Cache results go through CacheCategory's key grouping, while other kinds sit directly
 * under their SizedCategory. Sizes and counts are computed by walking the categories, and
 * markScanFinished sorts each category's children once scanning ends.
 */
package app.clean.tree;

import android.content.Context;

import com.miui.cleaner.go.R;

import app.clean.model.ScanItem;
import app.resources.CategoryType;

public class CleanRoot extends GroupItem {
    private Object lock = new Object();

    public static CleanRoot createWithTypes(CategoryType... types) {
        CleanRoot root = new CleanRoot();
        // Types without a case get no category, so later calls for them find nothing; passing a
        // type twice builds two categories, but findCategory only returns the first.
        for (CategoryType type : types) {
            switch (type) {
                case CACHE:
                    root.addChild(new CacheCategory());
                    break;
                case RESIDUAL:
                    root.addChild(new SizedCategory(type, R.string.hints_residual_header_left));
                    break;
                case APK:
                    root.addChild(new SizedCategory(type, R.string.hints_apk_header_left));
                    break;
                case AD:
                    root.addChild(new SizedCategory(type, R.string.hints_ad_header_left));
                    break;
                case MEMORY:
                    root.addChild(new SizedCategory(type, R.string.hints_memory_header_left));
                    break;
                default:
                    break;
            }
        }
        return root;
    }

    public void addItem(CategoryType type, Context context, ScanItem item) {
        // Adds are serialised on a private lock, so several scanners can feed the same root;
        // removeItem and the size and count methods do not take it.
        synchronized (this.lock) {
            GroupItem category = findCategory(type);
            // If the root was built without this type, the item is dropped.
            if (category != null) {
                switch (type) {
                    case CACHE:
                        ((CacheCategory) category).addItem(item);
                        break;
                    case MEMORY:
                    case RESIDUAL:
                    case APK:
                    case AD:
                        category.addChild(item);
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    public SizedCategory findCategory(CategoryType type) {
        for (int i = 0; i < getChildCount(); i++) {
            SizedCategory category = getCategory(i);
            if (type == category.getType()) {
                return category;
            }
        }
        return null;
    }

    public SizedCategory getCategory(int index) {
        return (SizedCategory) super.getChild(index);
    }

    public long getSizeOfType(CategoryType type) {
        ScanItem category = findCategory(type);
        if (category == null) {
            return 0;
        }
        return category.getSize();
    }

    public void removeItem(ScanItem item) {
        GroupItem category;
        // Item type codes map to categories: 2 and 64 both go to RESIDUAL, 8 to AD, 16 to APK, 32
        // to MEMORY, and 1, 4 and 1024 to CACHE; any other code removes nothing.
        switch (item.getItemType()) {
            case 2:
                category = findCategory(CategoryType.RESIDUAL);
                break;
            case 8:
                category = findCategory(CategoryType.AD);
                break;
            case 16:
                category = findCategory(CategoryType.APK);
                break;
            case 32:
                category = findCategory(CategoryType.MEMORY);
                break;
            case 64:
                category = findCategory(CategoryType.RESIDUAL);
                break;
            case 1:
            case 4:
            case 1024:
                // Cache items sit in a per-key group; drop the group once it is empty.
                category = findCategory(CategoryType.CACHE);
                GroupItem group = ((CacheCategory) category).findChild(item.getKey());
                if (group != null) {
                    group.removeChild(item);
                    if (group.isEmpty()) {
                        category.removeChild(group);
                    }
                }
                // Cleared so that the generic removal after the switch is not also applied to the
                // cache category, where the item is not a direct child.
                category = null;
                break;
            default:
                category = null;
                break;
        }
        if (category != null) {
            category.removeChild(item);
        }
    }

    public int getItemCount(CategoryType type) {
        GroupItem category = findCategory(type);
        // Counts leaves, so for the cache category this is the number of items across all key
        // groups, not the number of groups.
        return category == null ? 0 : category.getLeafCount();
    }

    /** Marks every category as done scanning and puts its items in order. */
    public void markScanFinished() {
        for (int i = 0; i < getChildCount(); i++) {
            getCategory(i).setSortOrder(1);
        }
        sortCategories();
    }

    public void sortCategories() {
        for (int i = 0; i < getChildCount(); i++) {
            SizedCategory cat = getCategory(i);
            if (cat != null) {
                cat.sortChildren();
            }
        }
    }

    @Override
    public long getSize() {
        // Recomputed from the categories on each call instead of using the size field that
        // addChild accumulates.
        int count = getChildCount();
        long fullSize = 0;
        for (int i = 0; i < count; i++) {
            fullSize += getCategory(i).getSize();
        }
        return fullSize;
    }
}
