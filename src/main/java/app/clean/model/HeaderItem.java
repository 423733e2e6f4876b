/*
 * Holds the header height and description in public mutable fields; everything else comes from
 * ScanItem.
 */
package app.clean.model;

/**
 * The list's first row: a spacer of the header's height that carries the header's text for
 * accessibility.
 */
public class HeaderItem extends ScanItem {
    public int height;
    public String description;

    public HeaderItem(int height, String description) {
        this.height = height;
        this.description = description;
    }
}
