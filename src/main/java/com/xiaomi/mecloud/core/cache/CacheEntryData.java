/*
 * Holds one package key and the four entry lists that CacheCodec fills from a reply.
 */
package com.xiaomi.mecloud.core.cache;

import java.util.Collection;

class CacheEntryData {
    public Collection dirs;
    public Collection files;
    public String pkg;
    public Collection redirs;
    public Collection refiles;

    CacheEntryData() {
    }
}
