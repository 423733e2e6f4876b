package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK servers' host names, in the order they are tried; a request to one that fails moves on
 * to the next. The list is set by the app (none by default).
 */
public final class Servers {
    /**
     * Guarded by the class lock; setDomainList replaces the contents and getDomainList returns a
     * copy, so a caller's list never changes under it.
     */
    private static final List<String> sDomains = new ArrayList<>();

    private Servers() {
    }

    public static synchronized void setDomainList(List<String> domains) {
        sDomains.clear();
        // A null argument makes addAll throw after clear has run, leaving the list empty.
        sDomains.addAll(domains);
    }

    public static synchronized List<String> getDomainList() {
        return new ArrayList<>(sDomains);
    }
}
