/*
 * Factory for positioning objects that say where ads go in a stream. ClientPositioning keeps a
 * sorted, duplicate-free list of non-negative fixed positions and is configured through chained
 * calls that each return the same instance. The other setters only validate and log.
 * ServerPositioning carries no data.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import androidx.annotation.NonNull;

import com.miui.zeus.logger.MLog;

import java.util.ArrayList;
import java.util.Collections;

public final class NativeAdPositioning {
    
    private NativeAdPositioning() {
    }
    
    @NonNull
    public static ClientPositioning clientPositioning() {
        return new ClientPositioning();
    }
    
    @NonNull
    public static ServerPositioning serverPositioning() {
        return new ServerPositioning();
    }
    
    public static class ClientPositioning {
        /**
         * Sentinel values for a repeat interval; none of the methods below reads them.
         */
        public static final int ALWAYS_ALLOW_AD_REPEAT = 0;
        public static final int NO_REPEAT = Integer.MAX_VALUE;
        @NonNull
        private final ArrayList<Integer> positions = new ArrayList();
        
        public ClientPositioning() {
        }
        
        @NonNull
        public NativeAdPositioning.ClientPositioning addFixedPosition(int position) {
            // Negative positions are dropped without any log, and the builder is still returned so
            // chaining continues.
            if (position < 0) {
                return this;
            } else {
                // binarySearch relies on the list staying sorted, which every insert keeps. A
                // found position returns its index, so duplicates are skipped. For [2, 5], adding
                // 3 returns -2, and ~(-2) is 1, which places it between them.
                int index = Collections.binarySearch(this.positions, position);
                if (index < 0) {
                    // keep the list sorted: insert at the reported insertion point
                    this.positions.add(~index, position);
                }
                
                return this;
            }
        }
        
        @NonNull
        public NativeAdPositioning.ClientPositioning enableRepeatingPositions(int interval) {
            // Only validates the interval: 1 or less produces a debug log, and in every case the
            // same builder is returned with nothing stored.
            if (interval <= 1) {
                MLog.d("StreamAd_NativeAdPositioning", "Repeat interval must be greater than 1");
                return this;
            } else {
                return this;
            }
        }
        
        @NonNull
        public NativeAdPositioning.ClientPositioning setAllowAdRepeatInterval(int allowRepeatInterval) {
            // Values of 1 or less only produce a debug log; nothing is stored and the builder is
            // returned for chaining.
            if (allowRepeatInterval <= 1) {
                MLog.d("StreamAd_NativeAdPositioning", "ALWAYS_ALLOW_AD_REPEAT");
            }
            return this;
        }
        
        @NonNull
        public NativeAdPositioning.ClientPositioning setXoutStrategy(int xoutStrategy) {
            // A negative strategy only logs; no field changes.
            if (xoutStrategy < 0) {
                MLog.d("StreamAd_NativeAdPositioning", "XOUT_SWITCH_ON");
            }
            return this;
        }
    }
    
    public static class ServerPositioning {
        public ServerPositioning() {
        }
    }
}
