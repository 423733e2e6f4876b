/*
 * Declares an empty package-private class that has no members.
 */
package com.xiaomi.mecloud.core.residual;

class ResidualMarker {

}
