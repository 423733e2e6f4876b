/*
 * Serves PathIndex lookups from a JunkValueAccessor's options, falling back to fixed defaults when
 * no accessor is present.
 */
package com.valvitia.util.scan;

import com.valvitia.junk.engine.JunkValueAccessor;
import com.valvitia.util.PathIndex;

import java.util.List;

final class RegionConfigAdapter implements PathIndex {
    final JunkValueAccessor configSource;

    RegionConfigAdapter(JunkValueAccessor configSource) {
        this.configSource = configSource;
    }

    @Override
    public int indexOf(int idx) {
        if (configSource != null) {
            // -1 is both the default handed to the accessor and the answer when there is no
            // accessor.
            return configSource.getIntOption(idx, -1);
        }
        return -1;
    }

    @Override
    public String pathAt(int idx) {
        if (configSource != null) {
            // The same fixed string serves as the accessor's default and as the answer when there
            // is no accessor.
            return configSource.getStringOption(idx, "xiaomi_cn");
        }
        return "xiaomi_cn";
    }

    @Override
    public void fillPaths(List<String> batch) {
        if (configSource != null) {
            // The option key 8 is passed as is; without an accessor the batch is left untouched.
            configSource.collectStrings(8, batch);
        }
    }
}
