/*
 * Accepts only the first name it is ever asked about and rejects every later one, whatever the
 * path, name or directory flag.
 */
package com.xiaomi.util;

import com.valvitia.util.INameFilter;

final class OnceNameFilter implements INameFilter {
    boolean firstCall;

    OnceNameFilter() {
        super();
        this.firstCall = true;
    }

    @Override
    public boolean accept(String path, String name, boolean isDir) {
        boolean firstCall;
        if (this.firstCall) {
            this.firstCall = false;
            firstCall = true;
        } else {
            firstCall = false;
        }

        return firstCall;
    }
}
