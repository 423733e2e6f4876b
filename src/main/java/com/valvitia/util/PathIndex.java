/*
 * Declares three methods: a path lookup by int, a fill of a path list, and an index lookup by int
 * id.
 */
package com.valvitia.util;

import java.util.List;

public interface PathIndex {

    String pathAt(int flags);
    void fillPaths(List<String> paths);

    int indexOf(int id);
}
