/*
 * Declares an empty package-private class with no members.
 */
package com.xiaomi.cache2;

class EmptyHolder {
}
