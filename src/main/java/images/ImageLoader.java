/*
 * Declares an empty public class, so only Object's inherited methods apply.
 */
package images;

public class ImageLoader {
}
