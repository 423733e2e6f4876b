/*
 * Non-instantiable holder whose static getDefault returns null, so it supplies no registry.
 */
package com.valvitia.mecloud.core.registry;

public class QueryRegistryHolder {
    public static QueryRegistry getDefault() {
        return null;
    }

    private QueryRegistryHolder() {
    }
}
