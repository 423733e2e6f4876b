/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.xiaomi.func.cache;

class CacheStub {
    CacheStub() {
    }
}
