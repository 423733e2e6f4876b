/*
 * Mutable holder for one scan entry: its type, title, path, hidden flag, count, level and
 * selection state. Each getter and setter reads or writes only its own field with no validation,
 * so any value, including null strings or negative numbers, is stored as given.
 */
package com.xiaomi.cache;

public class ScanItem {
    private int count;
    private boolean hidden;
    private int level;
    private String path;
    private boolean selected;
    private String title;
    private int type;

    
    /**
     * Leaves strings null and numbers 0, with selected set to false.
     */
    public ScanItem() {
        this.selected = false;
    }

    
    /**
     * Stores every argument as given; isHidden becomes the value returned by isHidden().
     */
    public ScanItem(int type, String title, String path, boolean isHidden, int count, int level, boolean selected) {
        this.type = type;
        this.title = title;
        this.path = path;
        this.hidden = isHidden;
        this.count = count;
        this.level = level;
        this.selected = selected;
    }

    
    public int getType() {
        return this.type;
    }

    
    public int getLevel() {
        return this.level;
    }

    
    public String getPath() {
        return this.path;
    }

    
    public String getTitle() {
        return this.title;
    }

    
    public int getCount() {
        return this.count;
    }

    
    public boolean isHidden() {
        return this.hidden;
    }

    
    public boolean isSelected() {
        return this.selected;
    }

    
    public void setType(int type) {
        this.type = type;
    }

    
    public void setLevel(int level) {
        this.level = level;
    }

    
    public void setPath(String path) {
        this.path = path;
    }

    
    public void setTitle(String title) {
        this.title = title;
    }

    
    public void setCount(int count) {
        this.count = count;
    }

    
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
