/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.fenmevex.security.update;

class UpdateMarker {
}
