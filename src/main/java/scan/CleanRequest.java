/*
 * Collects scan type codes in a map, each with a ScanRange. add and addType do the same thing and
 * return this, so calls can be chained. createForEngine builds a new request that holds either the
 * entries whose type code shares a bit with supportFunction, or all entries when onlySupported is
 * false. options is a separate int, and the new request does not copy it, so its options start at
 * 0.
 */
package scan;

import com.miui.cleaner.manager.engine.EngineDesc;

import java.util.HashMap;

/**
 * The scan types asked for, each with its range. An engine gets the part of the request that its
 * supportFunction bits cover.
 */
public class CleanRequest {

    public enum ScanRange {
        SCAN_RANGE_COMMON,
        SCAN_RANGE_ADVANCED,
        SCAN_RANGE_SUPERPOWER
    }

    /** Scan type code to range, in the order the types were added. */
    public final HashMap<Integer, ScanRange> typeItems = new HashMap<>();
    private int options;

    public CleanRequest add(int type, ScanRange range) {
        // Adding a type that is already present replaces its range.
        typeItems.put(type, range);
        return this;
    }

    public CleanRequest addType(int type, ScanRange range) {
        return add(type, range);
    }

    public HashMap<Integer, ScanRange> getScanRanges() {
        // Returns the live map rather than a copy, so changes made through it change this request.
        return typeItems;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    /**
     * The types of this request whose bit is set in supportFunction. With onlySupported false the
     * whole request is copied.
     */
    public CleanRequest createForEngine(EngineDesc engine, int supportFunction, boolean onlySupported) {
        CleanRequest request = new CleanRequest();
        for (Integer type : typeItems.keySet()) {
            // A type matches when any of its bits is set in supportFunction. With supportFunction
            // 0x41, type 64 matches (64 & 0x41 = 64), while type 2 does not (2 & 0x41 = 0).
            if (!onlySupported || (type & supportFunction) != 0) {
                request.add(type, typeItems.get(type));
            }
        }
        return request;
    }
}
