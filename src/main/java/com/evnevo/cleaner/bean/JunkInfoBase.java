/*
 * Provides the shared state of a scanned junk entry: its size and whether that size is known,
 * checked and selected flags, group, priority, child count, file type and scan flag. It also holds
 * a fixed type passed by each subclass constructor. Sorting goes through compareTo, which hands
 * the other object to the subclass's compareItems.
 */
package com.evnevo.cleaner.bean;

public abstract class JunkInfoBase implements Comparable {
    public static final int TYPE_CACHE = 0;
    public static final int TYPE_LOG = 2;
    public static final int TYPE_MEDIA = 3;
    public static final int TYPE_RESIDUAL = 1;
    public static final int TYPE_SMS = 4;
    /**
     * Entries start checked and unselected; group, priority and child count start at -1, and file
     * type starts at Unknown.
     */
    protected boolean checked = true;
    private int childCount = -1;
    private FileType fileType = FileType.Unknown;
    private int group = -1;
    protected boolean selected = false;
    protected long size = 0;
    /**
     * Protected so subclasses can copy it directly; otherwise only setSize turns it on, and
     * nothing here turns it off.
     */
    protected boolean sizeKnown = false;
    private boolean scanned = false;
    /**
     * Fixed by the constructor; there is no setter.
     */
    private int type;
    private int priority = -1;

    public enum FileType {
        Unknown,
        Dir,
        File
    }

    public abstract int compareItems(JunkInfoBase junkInfoBase);

    public abstract String getLabel();

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException when the argument is not a JunkInfoBase.
        return compareItems((JunkInfoBase) obj);
    }

    public JunkInfoBase(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    // Setting a size also marks it as known.
    public void setSize(long size) {
        this.sizeKnown = true;
        this.size = size;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public int getType() {
        return this.type;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean hasSize() {
        return this.sizeKnown;
    }

    public FileType getFileType() {
        return this.fileType;
    }

    public int getGroup() {
        return this.group;
    }

    public int getChildCount() {
        return this.childCount;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isScanned() {
        return this.scanned;
    }

    public long getSize() {
        return this.size;
    }
}
