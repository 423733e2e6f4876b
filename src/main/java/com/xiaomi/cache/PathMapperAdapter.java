package com.xiaomi.cache;

import com.xiaomi.mecloud.QueryStatistics;

/**
 * Feeds QueryStatistics keys through the owner's cancelSignal and returns whatever it produces.
 */
class PathMapperAdapter implements QueryStatistics.KeyTransformer {
    final RubbishFileScanTask owner;

    PathMapperAdapter(RubbishFileScanTask owner) {
        this.owner = owner;
    }

    @Override
    public String transform(String input) {
        return this.owner.cancelSignal.accept(input);
    }
}
