/*
 * Holds only the -1 marker NO_SUCH_POSITION; instances carry no state.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

class PlacementData {
    public static final int NO_SUCH_POSITION = -1;
    
    PlacementData() {
    }
}
