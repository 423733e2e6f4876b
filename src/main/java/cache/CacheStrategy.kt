/*
 * Lists three caching choices; the companion keeps HASH_MAP as a private default.
 */
package cache

enum class CacheStrategy{
    SPARSE_ARRAY,
    HASH_MAP,
    NO_CACHE;
    
    companion object {
        private val DEFAULT_CACHE = HASH_MAP
    }
}
