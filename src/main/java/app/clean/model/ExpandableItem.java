/*
 * Builds a group whose key is stored as its package name and whose title is its name, and tracks
 * its open state in the inherited expanded field.
 */
package app.clean.model;

import app.clean.tree.GroupItem;

/**
 * A group inside a category that the user can open, e.g. one app's cache items under its label.
 */
public class ExpandableItem extends GroupItem {

    public static ExpandableItem create(String key, String title) {
        ExpandableItem item = new ExpandableItem();
        item.setPackageName(key);
        item.setName(title);
        return item;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void onExpandChanged(boolean expanded) {
        this.expanded = expanded;
    }
}
