/*
 * Empty package-private class with no fields or methods.
 */
package com.xiaomi.mecloud.core.cache;

class CacheMarker {
}
