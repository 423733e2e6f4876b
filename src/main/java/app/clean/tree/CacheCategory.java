/*
 * Keeps cache scan results in two levels: addItem files each item under an expandable group chosen
 * by the item's key, and creates that group with the item's title the first time the key appears.
 * removeChild undoes this by emptying groups and then dropping them. Direct addChild is refused,
 * so the only children are ExpandableItem groups, which getChild and findChild rely on when they
 * cast.
 */
package app.clean.tree;

import android.text.TextUtils;

import com.miui.cleaner.go.R;

import app.clean.model.ExpandableItem;
import app.clean.model.ScanItem;
import app.resources.CategoryType;

public class CacheCategory extends SizedCategory {
    public CacheCategory() {
        super(CategoryType.CACHE, R.string.hints_cache_header_left);
    }

    @Override
    public void addChild(ScanItem child) {
        // Refused so that loose items cannot sit beside the key groups and break the casts in
        // getChild.
        throw new IllegalArgumentException("do not call this method in " + getClass().getName());
    }

    @Override
    public boolean removeChild(ScanItem child) {
        if (child == null) {
            return false;
        }
        String key = child.getKey();
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        GroupItem group = findChild(key);
        if (group == null) {
            return false;
        }
        group.removeChild(child);
        // Returns true only when the emptied group itself was dropped; taking an item out of a
        // group that still has others gives false.
        if (group.isEmpty()) {
            return this.children.remove(group);
        }
        return false;
    }

    public void addItem(ScanItem item) {
        if (item != null) {
            String key = item.getKey();
            String title = item.getTitle();
            // Items missing a key or a title are silently ignored.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title)) {
                ExpandableItem group = findChild(key);
                if (group == null) {
                    group = ExpandableItem.create(key, title);
                    addSubItem(group);
                }
                group.addChild(item);
            }
        }
    }

    public void addSubItem(ExpandableItem group) {
        super.addChild(group);
    }

    public ExpandableItem findChild(String pkgName) {
        for (int i = 0; i < getChildCount(); i++) {
            ExpandableItem holder = getChild(i);
            if (pkgName.equals(holder.getKey())) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public ExpandableItem getChild(int index) {
        return (ExpandableItem) super.getChild(index);
    }

    @Override
    public long getSize() {
        // Summed from the groups on each call rather than read from the stored size.
        int count = getChildCount();
        long fullSize = 0;
        for (int i = 0; i < count; i++) {
            fullSize += getChild(i).getSize();
        }
        return fullSize;
    }
}
