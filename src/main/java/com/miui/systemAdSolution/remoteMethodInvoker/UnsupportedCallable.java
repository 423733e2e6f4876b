/*
 * A Callable whose call always throws IllegalStateException instead of producing a value.
 */
package com.miui.systemAdSolution.remoteMethodInvoker;

import java.util.concurrent.Callable;

class UnsupportedCallable implements Callable {
    @Override
    public Object call() {
        throw new IllegalStateException("this should never be called");
    }
}
