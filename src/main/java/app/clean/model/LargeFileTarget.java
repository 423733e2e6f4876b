/*
 * Adds a category and a file type to the fields every ScanItem has; both are plain strings, stored
 * and returned as given.
 */
package app.clean.model;

/** A large file found by the large-file scans (types 128 and 4096). */
public class LargeFileTarget extends ScanItem {
    private String category;
    private String fileType;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
