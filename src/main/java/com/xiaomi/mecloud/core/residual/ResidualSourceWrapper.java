/*
 * Wraps a storage helper around CacheLimitBase. The constructor adjusts the inherited limit from
 * its argument, and applyStorage passes the helper to applyTo on demand.
 */
package com.xiaomi.mecloud.core.residual;

import com.xiaomi.mecloud.CleanCloudHelper;

public class ResidualSourceWrapper extends com.xiaomi.mecloud.core.report.CacheLimitBase  {

    private CleanCloudHelper storage;

    public ResidualSourceWrapper(CleanCloudHelper st, int limit) {

        this.storage = st;
        // Without an enabled helper the limit is used as given. With one, 3 becomes 4, 1 becomes
        // 2, and any other value leaves the inherited field untouched.
        if (st == null || !st.isEnabled()) {
            this.limit = limit;
            return;
        }

        if (limit == 3) {
            this.limit = 4;
        } else if (limit == 1) {
            this.limit = 2;
        }
    }

    public void applyStorage() {

        if (this.storage == null) {
            return;
        }
        super.applyTo(this.storage);
    }
}
