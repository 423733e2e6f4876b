/*
 * Interior node of the scan tree. It keeps an ordered child list and a cached byte size that is
 * adjusted on add and remove, and it derives its checked state from its children. Checking a group
 * pushes the state down to every descendant, while reading the state rolls it up, so a group reads
 * as checked only when all its direct children do. Cleaning and completeness are likewise
 * delegated child by child.
 */
package app.clean.tree;

import android.content.Context;

import com.miui.cleaner.widget.StateCheckBox;

import app.clean.model.ScanItem;

import java.util.ArrayList;
import java.util.List;

import com.miui.cleaner.widget.StateCheckBox.CheckState;

public class GroupItem extends ScanItem {
    protected List<ScanItem> children = new ArrayList<>();
    public boolean expanded;

    public void addChild(ScanItem child) {
        this.children.add(child);
        child.setParent(this);
        // The child's size is added once, when the child is added; later growth of the child is
        // only picked up by updateSize.
        this.size += child.getSize();
    }

    public ScanItem getChild(int index) {
        if (this.children == null || index >= this.children.size()) {
            return null;
        }
        return this.children.get(index);
    }

    public CheckState getCheckState() {
        // Example: three children with two checked gives MIDDLE; with none checked, or with no
        // children, it gives UNCHECKED.
        if (this.children == null || this.children.size() == 0 || countCheckedChildren() == 0) {
            return CheckState.UNCHECKED;
        }
        if (countCheckedChildren() < getChildCount()) {
            return CheckState.MIDDLE;
        }
        return CheckState.CHECKED;
    }

    public StateCheckBox.CheckState getCheckBoxState() {
        if (this.children == null || this.children.size() == 0 || countCheckedChildren() == 0) {
            return StateCheckBox.CheckState.UNCHECKED;
        }
        if (countCheckedChildren() < getChildCount()) {
            return StateCheckBox.CheckState.MIDDLE;
        }
        return StateCheckBox.CheckState.CHECKED;
    }

    public int getChildCount() {
        if (this.children == null) {
            return 0;
        }
        return this.children.size();
    }

    public List<ScanItem> getChildren() {
        return this.children;
    }

    public long countCheckedChildren() {
        if (this.children == null) {
            return 0;
        }
        long count = 0;
        for (ScanItem child : this.children) {
            if (child.isChecked()) {
                count++;
            }
        }
        return count;
    }

    public long sumCheckedSize() {
        if (this.children == null) {
            return 0;
        }
        long fullSize = 0;
        for (ScanItem child : this.children) {
            // Nested groups are entered whatever their own state, so a partly checked group still
            // contributes its checked leaves.
            if (child instanceof GroupItem) {
                fullSize += ((GroupItem) child).sumCheckedSize();
            } else if (child.isChecked()) {
                fullSize += child.getSize();
            }
        }
        return fullSize;
    }

    /** Bytes of all the items below, checked or not. */
    public long getTotalSize() {
        return getSize();
    }

    /** Leaf items below this group, at any depth. */
    public int getLeafCount() {
        int count = 0;
        for (ScanItem child : this.children) {
            // An empty nested group adds nothing to the count.
            count += child instanceof GroupItem ? ((GroupItem) child).getLeafCount() : 1;
        }
        return count;
    }

    public boolean isEmpty() {
        return this.children == null || this.children.size() == 0;
    }

    public void updateSize() {
        long fullSize = 0;
        for (ScanItem child : this.children) {
            fullSize += child.getSize();
        }
        setSize(fullSize);
    }

    public boolean removeChild(ScanItem child) {
        return removeChildAndPrune(child, false);
    }

    public boolean removeChildAndPrune(ScanItem child, boolean prune) {
        boolean removed = this.children.remove(child);
        if (prune && isEmpty()) {
            removeFromParent();
        }
        if (removed) {
            // Size is only reduced when the child was actually present, so removing an unknown
            // item leaves it unchanged; the parent then recomputes its own size from its children.
            this.size -= child.getSize();
        }
        GroupItem parent = getParent();
        if (parent != null) {
            parent.updateSize();
        }
        return removed;
    }

    @Override
    public void clean(Context context) {
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).clean(context);
        }
    }

    @Override
    public boolean isComplete() {
        // A group with no children counts as complete.
        for (ScanItem child : this.children) {
            if (!child.isComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isChecked() {
        return getCheckState() == CheckState.CHECKED;
    }

    @Override
    public void setChecked(boolean checked) {
        // Each child group in turn passes the state on, so the whole subtree ends up with the same
        // value.
        super.setChecked(checked);
        if (this.children != null) {
            for (ScanItem child : this.children) {
                child.setChecked(checked);
            }
        }
    }
}
