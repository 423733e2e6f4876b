/*
 * Turns a key into a URI by prefixing its kind's scheme, and back again.
 */
package imagesource;

/** Where an image comes from, as the image loader's URI scheme. */
public class ImageSource {

    public enum ImageKind {
        /** An app resource; the key is the drawable id. */
        DRAWABLE("drawable://"),
        /** An installed app's icon; the key is the package name. */
        PKG_ICON("pkg_icon://"),
        /** The icon inside an APK file; the key is the file's path. */
        APK_ICON("apk_icon://");

        private final String scheme;

        ImageKind(String scheme) {
            this.scheme = scheme;
        }

        public String forKey(String key) {
            return scheme + key;
        }

        public String toUri(String key) {
            return forKey(key);
        }

        public boolean belongsTo(String uri) {
            return uri != null && uri.startsWith(scheme);
        }

        /**
         * Drops scheme.length() characters without checking the prefix, so call belongsTo first. A
         * null uri throws.
         */
        public String keyOf(String uri) {
            return uri.substring(scheme.length());
        }
    }
}
