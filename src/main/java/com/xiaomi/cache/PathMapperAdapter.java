package com.xiaomi.cache;

import com.xiaomi.mecloud.QueryStatistics;

/**
 * Feeds QueryStatistics keys through the owner's path filter: a key it accepts comes back as it is.
 */
class PathMapperAdapter implements QueryStatistics.KeyTransformer {
    final RubbishFileScanTask owner;

    PathMapperAdapter(RubbishFileScanTask owner) {
        this.owner = owner;
    }

    @Override
    public String transform(String input) {
        return this.owner.accept(input) ? input : null;
    }
}
