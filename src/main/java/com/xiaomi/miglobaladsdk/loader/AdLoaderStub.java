/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.xiaomi.miglobaladsdk.loader;

public class AdLoaderStub {
}
