/*
 * Declares a package-private class with no fields or methods.
 */
package com.xiaomi.mecloud;

class EmptyHolder {
}
