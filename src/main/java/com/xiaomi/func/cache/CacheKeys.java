/*
 * Builds cache keys from a category and a size, in the form category_heightxwidth.
 */
package com.xiaomi.func.cache;

public class CacheKeys {
    public static final boolean DEBUG = false;
    private static final String SEPARATOR = "_";
    private static final String SEPARATOR_X = "x";

    public static String buildKey(String category, CacheSize cacheSize) {
        // Height comes before width. buildKey("icon", new CacheSize(40, 60)) gives "icon_60x40",
        // because the constructor takes width first.
        return new StringBuilder(category).append(SEPARATOR).append(cacheSize.getHeight()).append(SEPARATOR_X).append(cacheSize.getWidth()).toString();
    }

    public static class CacheSize {
        /**
         * Shared default size of 40 by 40, returned by getDefault.
         */
        private static CacheSize DEFAULT = new CacheSize(40, 40);
        int height;

        int width;

        public CacheSize(int w, int h) {
            this.width = w;
            this.height = h;
        }

        public static CacheSize getDefault() {
            return DEFAULT;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }
    }
}
