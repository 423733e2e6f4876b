/*
 * Nests the CacheType enum, which declares no constants in this code.
 */
package image;

/** Options of an image request; its cache type picks the sub-folder an ImageCache stores under. */
public class ImageOptions {

    public enum CacheType {
    }
}
