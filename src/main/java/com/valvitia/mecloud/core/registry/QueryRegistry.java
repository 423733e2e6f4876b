/*
 * Contract for a registry of query data: callers check readiness, test a string collection or a
 * string pair, fetch a Listener by an int argument and read two Range values.
 */
package com.valvitia.mecloud.core.registry;

import java.util.Collection;

public interface QueryRegistry {
    public static class Kind {
        public static final int KIND_ONE = 1;
        public static final int KIND_TWO = 2;
        public static final int KIND_THREE = 3;
        public static final int KIND_FOUR = 4;
        public static final int KIND_FIVE = 5;
        public static final int KIND_SIX = 6;
    }

    /**
     * Callback with start and stop hooks around int events; onEvent answers each event with a
     * boolean to its caller.
     */
    public interface Listener {
        void onStart();

        boolean onEvent(int i);

        void onStop();
    }

    public abstract boolean containsAll(Collection<String> collection);

    public abstract boolean isReady();

    public abstract boolean matchesPair(String first, String second);

    public abstract Listener getFilter(int i);

    public abstract Range getPrimary();

    public abstract Range getSecondary();
}
