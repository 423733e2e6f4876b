package app.image;

/**
 * Represents the source of an image.
 */
public enum ImageSource {

    NETWORK, DISC_CACHE, MEMORY_CACHE

}
