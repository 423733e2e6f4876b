/*
 * Declares a keyed cache contract for replacing, reading, removing, clearing and listing stored
 * objects.
 */
package com.xiaomi.func.cache;

import java.util.Collection;

public interface ObjectCache {
    boolean replace(Object key, Object object);
    
    Object get(Object key);
    
    void remove(Object key);
    
    void clear();
    
    Collection values();
}
