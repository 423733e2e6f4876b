/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.xiaomi.mecloud.core.residual;

class Placeholder {}
