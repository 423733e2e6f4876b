/*
 * Adds the time the video was taken and whether it came from the camera; both are stored and
 * returned unchanged.
 */
package app.clean.model;

/** A video found by the video scan (type 256). */
public class VideoFileTarget extends ScanItem {
    private long dateTaken;
    private boolean fromCamera;

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public boolean isFromCamera() {
        return fromCamera;
    }

    public void setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
    }
}
